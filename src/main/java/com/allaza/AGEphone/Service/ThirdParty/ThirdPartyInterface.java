package com.allaza.AGEphone.Service.ThirdParty;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.Fragments.FragmentSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.InAppMessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.AGEphone.Settings.XML.ThirdPartySettingsParser;
import com.allaza.AGEphone.Settings.XML.XMLGlobalSettingsAndProfileSettingsResult;
import com.allaza.AGEphone.Settings.XML.XmlSettingsParser;
import com.allaza.agephonelibrary.R;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provides a third party developer interface to the sip library.
 * The third party interface allows other applications to access limited parts of the functions of the AGEphone library.
 * Commands from external applications to the third party interface are handled by the {@link #onReceive(Context, Intent)} function.
 * Immediate results to a command are passed via the setResultCode function.
 * Data (e.g. error messages) are passed along with the result code via the setResultData function.
 * Events are sent by broadcasting intents.
 * In general, the Intents contain the specified ACTION_ and IDENTIFIER_ fields.
 * Commands must specify the IDENTIFIER_APPLICATION_ID.
 * Optionally, additional parameters can be specified.
 *
 * This class will receive intents via these mechanisms:
 *  - Intents that are registered in the manifest.
 *  - Intents that are manually registered in the prepareThirdPartyInterface function.
 *
 * Note: an intent must not be registered in the manifest
 * and at the same time be also registered by manual code.
 */
public class ThirdPartyInterface extends BroadcastReceiver implements ActivityBroadcastReceiver.CustomServiceEventHandler
{
    // region Constants

    /** The LOG tag for this object. */
    private static final String LOG_TAG = "ThirdPartyInterface";

    // region General

    /** Application specific intent to request application shutdown. */
    public static final String INTENT_ACTION_EXTERNAL_SHUTDOWN_REQUEST =
            ApplicationBase.getApplicationPackageName() + ".ACTION.EXTERNAL_SHUTDOWN_REQUEST";

   // endregion

    // region Permissions

    /** Permission string to send commands to this third party interface. */
    public static final String PERMISSION_COMMAND_ACCESS = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.COMMAND_ACCESS";

    /** Permission string to receive events from this third party interface. */
    public static final String PERMISSION_EVENT_ACCESS = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.EVENT_ACCESS";

    // endregion

    // region Event actions

    /** Action for information about a call. */
    public static final String ACTION_CALL_INFO = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.events.action.CALL_INFO";
    /** Action to indicate the termination of the service component. */
    public static final String ACTION_ON_SIP_SERVICE_DESTROYED = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.events.action.ON_SIP_SERVICE_DESTROYED";
    /** Action to indicate a crash in the program. */
    public static final String ACTION_ON_CRASH = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.events.action.ON_CRASH";
    /** Action for the current stack ready state. */
    public static final String ACTION_READY_STATE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.events.action.READY_STATE";
    /** Action for the current overall call state. */
    public static final String ACTION_OVERALL_CALL_STATE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.events.action.OVERALL_CALL_STATE";

    // endregion

    // region Command actions

    /** Action to get the current ready state. */
    public static final String ACTION_GET_READY_STATE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.GET_READY_STATE";
    /** Action to get the current overall call state. */
    public static final String ACTION_GET_OVERALL_CALL_STATE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.GET_OVERALL_CALL_STATE";
    /** Action to initiate a setting update such as for an automatic provisioning. */
    public static final String ACTION_SETTINGS_UPDATE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.SETTINGS_UPDATE";
    /**
     * Action to start the library. Starts up the Activity component (if not prohibited),
     * otherwise only the SipService component.
     */
    public static final String ACTION_STARTUP = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.STARTUP";
    /** Action to shut down the library. */
    public static final String ACTION_SHUTDOWN = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.SHUTDOWN";
    /** Action to try to remove the current account. */
    public static final String ACTION_REMOVE_CURRENT_ACCOUNT = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.REMOVE_CURRENT_ACCOUNT";
    /** Action to try to add the current account. */
    public static final String ACTION_ADD_CURRENT_ACCOUNT = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.ADD_CURRENT_ACCOUNT";

    /** Action to exit the AGEphone Activity, leaving the SipService component alone. */
    public static final String ACTION_EXIT = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.EXIT";
    /** Action to restart the sip manager. */
    public static final String ACTION_RESTART = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.RESTART";

    /** Action to stop the AGEphone Activity. */
    public static final String ACTION_ACTIVITY_EXIT = ApplicationBase.getApplicationPackageName() + ".ACTION.EXIT_ACTIVITY";

    /** Action to initiate a call dial. */
    public static final String ACTION_CALL_DIAL = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.CALL_DIAL";
    /** Action to hang up the call with the specific call id. */
    public static final String ACTION_CALL_HANGUP = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.CALL_HANGUP";
    /** Action to hang up all calls. */
    public static final String ACTION_CALL_HANGUP_ALL = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.commands.action.CALL_HANGUP_ALL";

    // endregion

    // region Command identifiers

    /** Identifier for the application id identifier. */
    public static final String IDENTIFIER_APPLICATION_ID = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.APPLICATION_ID";
    /** Identifier for only starting up the SipService component, leaving the AGEphone Activity down. */
    public static final String IDENTIFIER_ONLY_START_SERVICE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.ONLY_START_SERVICE";
    /** Identifier for setting the AGEphone Activity tab type that will be shown on startup of the activity. */
    public static final String IDENTIFIER_TAB_TYPE_TO_SHOW = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.TAB_TYPE_TO_SHOW";

    /** The call direction identifier for extra bundles. */
    public static final String IDENTIFIER_CALL_DIRECTION = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.CALL_DIRECTION";
    /** The call state identifier for extra bundles. */
    public static final String IDENTIFIER_CALL_STATE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.CALL_STATE";
    /** The remote sip uri identifier for extra bundles. */
    public static final String IDENTIFIER_CALL_REMOTE_SIP_URI = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.REMOTE_SIP_URI";
    /** The call connect duration identifier for extra bundles. */
    public static final String IDENTIFIER_CALL_CONNECT_DURATION = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.CALL_CONNECT_DURATION";
    /** The call started timestamp identifier for extra bundles. */
    public static final String IDENTIFIER_CALL_STARTED_TIMESTAMP = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.CALL_STARTED_TIMESTAMP";
    /** The call record file path identifier for extra bundles. */
    public static final String IDENTIFIER_CALL_RECORD_FILE_PATH = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.RECORD_FILE_PATH";

    /** The ready state identifier for extra bundles. */
    public static final String IDENTIFIER_READY_STATE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.READY_STATE";
    /** The current profile identifier for extra bundles. */
    public static final String IDENTIFIER_CURRENT_PROFILE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.CURRENT_PROFILE";
    /** The overall call state identifier for extra bundles. */
    public static final String IDENTIFIER_OVERALL_CALL_STATE = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.OVERALL_CALL_STATE";

    /** The settings file name identifier for extra bundles. */
    public static final String IDENTIFIER_SETTINGS_FILENAME = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.settings.FILENAME";
    /** The settings data identifier for extra bundles. */
    public static final String IDENTIFIER_SETTINGS_DATA = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.settings.DATA";
    /** The settings update show notice to user identifier for extra bundles. */
    public static final String IDENTIFIER_SHOW_NOTICE_TO_USER = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.settings.SHOW_NOTICE_TO_USER";

    /** The call phone number indentifier for extra bundles. */
    public static final String IDENTIFIER_PHONE_NUMBER = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.PHONE_NUMBER";
    /** The call hide after call indentifier for extra bundles. */
    public static final String IDENTIFIER_HIDE_AFTER_CALL = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.HIDE_AFTER_CALL";
    /** The call direct dial indentifier for extra bundles. */
    public static final String IDENTIFIER_DIRECT_DIAL = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.DIRECT_DIAL";
    /** The call only dial if no call indentifier for extra bundles. */
    public static final String IDENTIFIER_ONLY_DIAL_IF_NO_CALL = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.ONLY_DIAL_IF_NO_CALL";
    /** The activity only indentifier for extra bundles to specify that only the activity is shut down. */
    public static final String IDENTIFIER_ACTIVITY_ONLY = ApplicationBase.getApplicationPackageName() + ".thirdpartyinterface.identifier.ACTIVITY_ONLY";

    /** Value identifier for the Ready State NotReady */
    public static final int READY_STATE_NOT_READY = 0;
    /** Value identifier for the Ready State Trying */
    public static final int READY_STATE_TRYING = 1;
    /** Value identifier for the Ready State Ready */
    public static final int READY_STATE_READY = 2;

    /**
     * Unlike the other identifiers this is not prefixed with the package name. It is an in-app
     * message type, not an intent extra.
     */
    public static final String IDENTIFIER_THIRD_PARTY_INTERFACE_UPDATED_SETTINGS = "ThirdPartyInterfaceUpdatedSettings";

    // endregion

    // region Suffixes

    /** Action suffix for the crash event. */
    public static final String ACTION_SUFFIX_ON_CRASH = ".thirdpartyinterface.events.action.ON_CRASH";
    /** Action suffix for the startup command. */
    public static final String ACTION_SUFFIX_STARTUP = ".thirdpartyinterface.commands.action.STARTUP";
    /** Action suffix for the shutdown command. */
    public static final String ACTION_SUFFIX_SHUTDOWN = ".thirdpartyinterface.commands.action.SHUTDOWN";
    /** Action suffix for the remove current account command. */
    public static final String ACTION_SUFFIX_REMOVE_CURRENT_ACCOUNT = ".thirdpartyinterface.commands.action.REMOVE_CURRENT_ACCOUNT";
    /** Action suffix for the add current account command. */
    public static final String ACTION_SUFFIX_ADD_CURRENT_ACCOUNT = ".thirdpartyinterface.commands.action.ADD_CURRENT_ACCOUNT";
    /** Action suffix for the exit command. */
    public static final String ACTION_SUFFIX_EXIT = ".thirdpartyinterface.commands.action.EXIT";
    /** Action suffix for the restart command. */
    public static final String ACTION_SUFFIX_RESTART = ".thirdpartyinterface.commands.action.RESTART";
    /** Action suffix for the get ready state command. */
    public static final String ACTION_SUFFIX_GET_READY_STATE = ".thirdpartyinterface.commands.action.GET_READY_STATE";
    /** Action suffix for the get overall call state command. */
    public static final String ACTION_SUFFIX_GET_OVERALL_CALL_STATE = ".thirdpartyinterface.commands.action.GET_OVERALL_CALL_STATE";
    /** Action suffix for the settings update command. */
    public static final String ACTION_SUFFIX_SETTINGS_UPDATE = ".thirdpartyinterface.commands.action.SETTINGS_UPDATE";
    /** Action suffix for the call dial command. */
    public static final String ACTION_SUFFIX_CALL_DIAL = ".thirdpartyinterface.commands.action.CALL_DIAL";
    /** Action suffix for the call info event. */
    public static final String ACTION_SUFFIX_CALL_INFO = ".thirdpartyinterface.events.action.CALL_INFO";
    /** Action suffix to indicate the termination of the service component. */
    public static final String ACTION_SUFFIX_ON_SIP_SERVICE_DESTROYED = ".thirdpartyinterface.events.action.ON_SIP_SERVICE_DESTROYED";
    /** Action suffix for the current stack ready state. */
    public static final String ACTION_SUFFIX_READY_STATE = ".thirdpartyinterface.events.action.READY_STATE";
    /** Action suffix for the current overall call state. */
    public static final String ACTION_SUFFIX_OVERALL_CALL_STATE = ".thirdpartyinterface.events.action.OVERALL_CALL_STATE";
    /** Action suffix to stop the AGEphone Activity. */
    public static final String ACTION_SUFFIX_ACTIVITY_EXIT = ".ACTION.EXIT_ACTIVITY";
    /** Action suffix to hang up the call with the specific call id. */
    public static final String ACTION_SUFFIX_CALL_HANGUP = ".thirdpartyinterface.commands.action.CALL_HANGUP";
    /** Action suffix to hang up all calls. */
    public static final String ACTION_SUFFIX_CALL_HANGUP_ALL = ".thirdpartyinterface.commands.action.CALL_HANGUP_ALL";

    /** The suffix for the application id identifier. */
    public static final String IDENTIFIER_APPLICATION_ID_SUFFIX = ".thirdpartyinterface.identifier.APPLICATION_ID";
    /** The suffix for the only start service identifier. */
    public static final String IDENTIFIER_ONLY_START_SERVICE_SUFFIX = ".thirdpartyinterface.identifier.ONLY_START_SERVICE";

    /** The suffix for the tab to show identifier. */
    public static final String IDENTIFIER_TAB_TYPE_TO_SHOW_SUFFIX = ".thirdpartyinterface.identifier.TAB_TYPE_TO_SHOW";

    /** The suffix for the call direction identifier. */
    public static final String IDENTIFIER_CALL_DIRECTION_SUFFIX = ".thirdpartyinterface.identifier.CALL_DIRECTION";
    /** The suffix for the call state identifier. */
    public static final String IDENTIFIER_CALL_STATE_SUFFIX = ".thirdpartyinterface.identifier.CALL_STATE";
    /** The suffix for the remote sip uri identifier. */
    public static final String IDENTIFIER_CALL_REMOTE_SIP_URI_SUFFIX = ".thirdpartyinterface.identifier.REMOTE_SIP_URI";
    /** The suffix for the call connect duration identifier. */
    public static final String IDENTIFIER_CALL_CONNECT_DURATION_SUFFIX = ".thirdpartyinterface.identifier.CALL_CONNECT_DURATION";
    /** The suffix for the call started timestamp identifier. */
    public static final String IDENTIFIER_CALL_STARTED_TIMESTAMP_SUFFIX = ".thirdpartyinterface.identifier.CALL_STARTED_TIMESTAMP";
    /** The suffix for the call record file path identifier. */
    public static final String IDENTIFIER_CALL_RECORD_FILE_PATH_SUFFIX = ".thirdpartyinterface.identifier.RECORD_FILE_PATH";

    /** The suffix for the ready state identifier. */
    public static final String IDENTIFIER_READY_STATE_SUFFIX = ".thirdpartyinterface.identifier.READY_STATE";
    /** The suffix for the current profile identifier. */
    public static final String IDENTIFIER_CURRENT_PROFILE_SUFFIX = ".thirdpartyinterface.identifier.CURRENT_PROFILE";
    /** The suffix for the overall call state identifier. */
    public static final String IDENTIFIER_OVERALL_CALL_STATE_SUFFIX = ".thirdpartyinterface.identifier.OVERALL_CALL_STATE";

    /** The suffix for the settings filename identifier. */
    public static final String IDENTIFIER_SETTINGS_FILENAME_SUFFIX = ".thirdpartyinterface.identifier.settings.FILENAME";
    /** The suffix for the settings data identifier. */
    public static final String IDENTIFIER_SETTINGS_DATA_SUFFIX = ".thirdpartyinterface.identifier.settings.DATA";
    /**
     * The suffix for the settings show notice to user identifier. Each suffix must equal the tail
     * of its full constant after the package name.
     */
    public static final String IDENTIFIER_SHOW_NOTICE_TO_USER_SUFFIX = ".thirdpartyinterface.identifier.settings.SHOW_NOTICE_TO_USER";

    /** The suffix for the call phone number identifier. */
    public static final String IDENTIFIER_PHONE_NUMBER_SUFFIX = ".thirdpartyinterface.identifier.PHONE_NUMBER";
    /** The suffix for the call hide after call identifier. */
    public static final String IDENTIFIER_HIDE_AFTER_CALL_SUFFIX = ".thirdpartyinterface.identifier.HIDE_AFTER_CALL";
    /** The suffix for the call direct dial identifier. */
    public static final String IDENTIFIER_DIRECT_DIAL_SUFFIX = ".thirdpartyinterface.identifier.DIRECT_DIAL";
    /** The suffix for the call only dial if no call identifier. */
    public static final String IDENTIFIER_ONLY_DIAL_IF_NO_CALL_SUFFIX = ".thirdpartyinterface.identifier.ONLY_DIAL_IF_NO_CALL";
    /** The suffix for the activity only identifier. */
    public static final String IDENTIFIER_ACTIVITY_ONLY_SUFFIX = ".thirdpartyinterface.identifier.ACTIVITY_ONLY";

    // endregion

    /** Enum for communication of call states to external applications. */
    public enum OverallCallState
    {
        /** No current call. */
        IDLE,
        /** Call in progress. */
        TALKING,
        /** Outgoing call in progress. */
        DIALING,
        /** Call is ringing. */
        RINGING
    }

    /** Enum for communication of a single call state to external applications. */
    public enum CallState
    {
        /** Call is ringing. */
        RINGING,

        /** In call dialing state. */
        DIALING,

        /** In call connected state. */
        CONNECTED,

        /** In call disconnected state. */
        DISCONNECTED
    }

    /** Result codes for third party commands. */
    public enum ThirdPartyInterfaceResultCode
    {
        // region Accepted

        /** No error, command was accepted. */
        ACCEPTED(0),

        // endregion

        // region Failure

        /** Application is missing at the alternate sender. */
        ERROR_NO_AGEPHONE(-1),

        // endregion

        // region Call

        /** Application did not have a valid call. */
        ERROR_NO_CALL(1001),

        /** Application had an invalid call state. */
        ERROR_INVALID_CALL_STATE(1002),

        /** Too many calls already exist. */
        ERROR_TOO_MANY_CALLS(1003),

        // endregion

        // region Settings

        /** Application files does not exist. */
        ERROR_FILE_DOES_NOT_EXIST(2001),

        /** Error while reading a file. */
        ERROR_READ(2002),

        /** Error in an xml file. */
        ERROR_XML(2003),

        /** Error in the formatting of xml file. */
        ERROR_FORMAT(2004),

        /** The settings data are incomplete. */
        ERROR_SETTINGS_INCOMPLETE(2005),

        /** The settings data are invalid; e.g. invalid values. */
        ERROR_SETTINGS_INVALID(2006),

        /** The settings data cannot be applied with the current program state; e.g. during call. */
        ERROR_SETTINGS_CANNOT_BE_APPLIED_NOW(2007),

        /** An error occured while writing to the database. */
        ERROR_WRITING_TO_DB(2008),

        // endregion

        // region Program state

        /** Invalid application state. */
        ERROR_INVALID_PROGRAM_STATE(3001),

        /** Command was for third party interface, but not recognized (invalid action or missing filter). */
        ERROR_INVALID_COMMAND(3002),

        /** The targeted service component is not running. */
        ERROR_SERVICE_IS_NOT_RUNNING(3003),

        // endregion

        // region Account & Registration state

        /** No valid account is available. */
        ERROR_NO_VALID_ACCOUNT(4001),

        /** The application account is not registered. */
        ERROR_ACCOUNT_NOT_REGISTERED(4002),

        // endregion

        ;

        /**
         * Codes are grouped by thousands: 1xxx call, 2xxx settings, 3xxx program state, 4xxx
         * account. 0 means accepted, and -1 is reported by the sender side.
         */
        private final int intValue;

        ThirdPartyInterfaceResultCode(int intValue)
        {
            this.intValue = intValue;
        }

        public int getIntValue()
        {
            return intValue;
        }

        public static int toInt(ThirdPartyInterfaceResultCode result)
        {
            return result.intValue;
        }

        /**
         * This is a linear search over all constants. Any int without a matching constant throws
         * InvalidParameterException.
         */
        public static ThirdPartyInterfaceResultCode fromInt(int intValue) throws InvalidParameterException
        {
            for (ThirdPartyInterfaceResultCode enumValue : ThirdPartyInterfaceResultCode.values())
            {
                if (intValue == enumValue.intValue)
                {
                    return enumValue;
                }
            }

            throw new InvalidParameterException(String.format("Cannot convert %d to ThirdPartyInterfaceResultCode", intValue));
        }
    }

    // endregion

    // region Fields

    // region General

    /** The single instance of the ThirdPartyInterface. */
    private static ThirdPartyInterface instance;

    // endregion

    // endregion

    // region Methods

    // region BroadcastReceiver overrides

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Evaluate unspecific properties
        String action = intent.getAction();

        // Result codes and result data set in this method reach the sender only when the command
        // was sent as an ordered broadcast. With a normal broadcast they are not returned.
        ManagedLog.v(LOG_TAG, "Receive() [ThirdPartyCommand] ReceiveIntentAction : " + action);

        // region Evaluate context

        if (context == null)
        {
            // Invalid: context is missing
            ManagedLog.i(LOG_TAG, "onReceive() context is Null");
            setResultCode(ThirdPartyInterfaceResultCode.ERROR_INVALID_PROGRAM_STATE.getIntValue());

            return;
        }

        // endregion

        // region Evaluate identifier availability

        String applicationId = intent.getStringExtra(IDENTIFIER_APPLICATION_ID);
        // Every command needs an application id, including startup and shutdown. A missing id is
        // rejected before the action is looked at.
        if (applicationId == null)
        {
            // Invalid: no client id provided
            ManagedLog.i(LOG_TAG, "onReceive() no application id provided");
            setResultCode(ThirdPartyInterfaceResultCode.ERROR_INVALID_COMMAND.getIntValue());

            return;
        }

        ManagedLog.v(LOG_TAG, "onReceive() [ThirdPartyCommand] applicationId : " + applicationId);

        // endregion

        // region Evaluate startup and shutdown

        if (ACTION_STARTUP.equals(action))
        {
            onCommandStartup(context, intent);
        }
        else if (ACTION_SHUTDOWN.equals(action))
        {
            onCommandShutdown(context, intent);
        }
        else if (ACTION_EXIT.equals(action))
        {
            onCommandExit(context);
        }
        else if (ACTION_RESTART.equals(action))
        {
            onCommandRestart(context);
        }
        else
        // endregion
        {
            // region Evaluate service state for further commands

            if (!GlobalClassAccess.getSipService().isValid())
            {
                ManagedLog.i(LOG_TAG, "onReceive() SipService is not ready");
                setResultCode(ThirdPartyInterfaceResultCode.ERROR_SERVICE_IS_NOT_RUNNING.getIntValue());

                return;
            }

            // endregion

            // region Evaluate intent and start command

            if (ACTION_SETTINGS_UPDATE.equals(action))
            {
                onCommandSettingsUpdate(context, intent);
            }
            else if (ACTION_CALL_DIAL.equals(action))
            {
                onCommandCallDial(context, intent);
            }
            else if (ACTION_REMOVE_CURRENT_ACCOUNT.equals(action))
            {
                onCommandRemoveCurrentAccount();
            }
            else if (ACTION_ADD_CURRENT_ACCOUNT.equals(action))
            {
                onCommandAddCurrentAccount();
            }
            else if (ACTION_GET_READY_STATE.equals(action))
            {
                onCommandGetReadyState(context);
            }
            else if (ACTION_GET_OVERALL_CALL_STATE.equals(action))
            {
                onCommandGetOverallCallState(context);
            }
            else if (ACTION_CALL_HANGUP.equals(action))
            {
                onCommandCallHangup(context, intent);
            }
            else if (ACTION_CALL_HANGUP_ALL.equals(action))
            {
                onCommandCallHangupAll(context, intent);
            }

            // endregion
        }
    }

    // endregion

    // region Commands

    // region Events

    /**
     * Event: get / report current ready state.
     * The reply is an event.
     *
     * @param context Context
     */
    private void onCommandGetReadyState(Context context)
    {
        // Evaluate current state of sip service
        SipServiceState.ReadyState readyState = SipServiceState.ReadyState.NOT_READY;
        ManagedLog.v(LOG_TAG, "onCommandGetReadyState()");

        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();
        SipServiceState sipServiceState = sipService.getSipServiceState();

        // A missing state object is reported as NOT_READY, not as an error. The event is still
        // sent and the command is accepted.
        if (sipServiceState != null)
        {
            readyState = sipServiceState.getReadyState();
        }
        else
        {
            // Unable to retrieve current state
            ManagedLog.w(LOG_TAG, "onCommandGetReadyState() ReadyState is null");
        }

        // Send determined state to the sender of the message

        // Create intent
        Intent sendIntent = ThirdPartyNotifications.createReadyStateIntent(readyState);

        // Send intent as broadcast
        ManagedLog.v(LOG_TAG, "onCommandGetReadyState() [ThirdPartyNotification] SendIntentAction : " + sendIntent.getAction());
        context.sendBroadcast(sendIntent, PERMISSION_EVENT_ACCESS);

        // Set result code: success
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());
    }

    /**
     * Event: get / report current overall call state.
     * The reply is an event.
     *
     * @param context Context
     */
    private void onCommandGetOverallCallState(Context context)
    {
        CallStatus.OverallCallState overallCallState = CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;
        ManagedLog.v(LOG_TAG, "onCommandGetOverallCallState()");

        // Determine overall call state enum from sipservice
        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();
        SipServiceState sipServiceState = sipService.getSipServiceState();

        // A missing state object is reported as idle.
        if (sipServiceState != null)
        {
            overallCallState = sipServiceState.getOverallCallState();
        }
        else
        {
            ManagedLog.w(LOG_TAG, "onCommandGetOverallCallState() OverallCallState is null");
        }

        // Send intent

        Intent sendIntent = ThirdPartyNotifications.createOverallCallStateIntentOrNull(overallCallState);
        if (sendIntent == null)
        {
            ManagedLog.w(LOG_TAG, "onCommandGetOverallCallState() Failed to create intent");
            return;
        }

        // Send intent as broadcast
        ManagedLog.v(LOG_TAG, "onCommandGetOverallCallState() [ThirdPartyNotification] SendIntentAction : " + sendIntent.getAction());
        context.sendBroadcast(sendIntent, PERMISSION_EVENT_ACCESS);

        // Set result code: success
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());
    }

    private void onCommandSettingsUpdate(Context context, Intent intent)
    {
        // Description:
        //  Updates the settings with the ones provided via the identifiers
        // Identifiers:
        //  IDENTIFIER_SETTINGS_DATA: settings data string which will be parsed and written to the settings
        //  IDENTIFIER_SHOW_NOTICE_TO_USER: if specified, the user will be noticed about the updated settings
        // Events:
        //  none
        // Errors:
        //  = ERROR_INVALID_COMMAND: generic command error
        //  = ERROR_FORMAT: error during parsing the data
        //  = ERROR_SETTINGS_INCOMPLETE: specified data does not provide all values
        //  = ERROR_SETTINGS_INVALID: specified data contains invalid values
        //  = ERROR_SETTINGS_CANNOT_BE_APPLIED_NOW: state of program does not allow to apply an update (e.g. call active, connecting)
        //  = ERROR_FILE_DOES_NOT_EXIST, ERROR_READ, ERROR_XML: errors reported by the parser
        //  = ERROR_INVALID_PROGRAM_STATE: program is in an unrecoverable error state

        // error string returned to the sender
        String errorMessage = "";

        // Each return path sets exactly one result code and result data. ACCEPTED survives only if
        // every check and the write request pass.
        ThirdPartyInterfaceResultCode resultCode = ThirdPartyInterfaceResultCode.ACCEPTED;

        // Check if intent is provided
        if (intent == null)
        {
            resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_COMMAND;

            // Set result and exit
            setResultCode(resultCode.getIntValue());
            setResultData(errorMessage);

            return;
        }

        // Get extras
        Bundle bundle = intent.getExtras();
        if (bundle == null)
        {
            resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_COMMAND;

            // Set result and exit
            setResultCode(resultCode.getIntValue());
            setResultData(errorMessage);
            return;
        }

        // Check if the settings accessor is available
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        if (settingsAccessor == null)
        {
            // Settings accessor is not available
            ManagedLog.w(LOG_TAG, "onCommandSettingsUpdate() SettingsAccessor is null");

            resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_PROGRAM_STATE;

            // Set result and exit
            setResultCode(resultCode.getIntValue());
            setResultData(errorMessage);

            return;
        }

        // Check if settings are allowed to be applied now
        if (!checkStateValidity(false))
        {
            // Program is currently in a state where it cannot apply settings
            ManagedLog.w(LOG_TAG, "onCommandSettingsUpdate() Settings cannot be applied now.");

            resultCode = ThirdPartyInterfaceResultCode.ERROR_SETTINGS_CANNOT_BE_APPLIED_NOW;

            // Set result and exit
            setResultCode(resultCode.getIntValue());
            setResultData(errorMessage);

            return;
        }

        // region Get Update Data

        // Get data string
        String settingsData = bundle.getString(IDENTIFIER_SETTINGS_DATA);

        // Trim data from whitespace
        if (settingsData != null)
        {
            settingsData = settingsData.trim();
        }

        // Whitespace-only data is trimmed to empty and rejected the same way as missing data.
        if (TextUtils.isEmpty(settingsData))
        {
            // Settings data are not available
            ManagedLog.w(LOG_TAG, "onCommandSettingsUpdate() no settings data provided");

            resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_COMMAND;

            // Set result and exit
            setResultCode(resultCode.getIntValue());
            setResultData(errorMessage);

            return;
        }

        // The settings data may contain credentials, so only its size is logged
        ManagedLog.d(LOG_TAG, "onCommandSettingsUpdate() settingsData length = " + settingsData.length());

        // endregion

        // region Create Updated Settings

        try
        {
            // Parse settings from provided data
            ThirdPartySettingsParser settingsParser = new ThirdPartySettingsParser();
            // Parser failures leave by XmlSettingsParserException and are mapped to a result code
            // in the catch below.
            XMLGlobalSettingsAndProfileSettingsResult result = settingsParser.parseFromString(settingsData);

            // Check if all required value have been specified
            checkForMissingListSettings(result.getGlobalValues(), result.getProfileValues());

            // region Validate profile ids and write settings

            // Check if all profiles specified in the command actually exist
            Set<ProfileUniqueIdentifier> profileIds = result.getProfileValues().getProfileIds();
            // This is copied into a HashSet so each membership test below does not depend on the
            // type the accessor returns.
            Set<ProfileUniqueIdentifier> existingProfileIds = new HashSet<>(settingsAccessor.readExistingProfileUniqueIds());
            Set<ProfileUniqueIdentifier> unknownProfileIds = new HashSet<>();

            for (ProfileUniqueIdentifier profileId : profileIds)
            {
                if (!existingProfileIds.contains(profileId))
                {
                    unknownProfileIds.add(profileId);
                }
            }

            // One unknown profile id rejects the whole update, and nothing is written. All unknown
            // ids are listed in the result data, joined with ", ".
            if (!unknownProfileIds.isEmpty())
            {
                errorMessage = String.format("Invalid profile id(s) were specified (%s)", TextUtils.join(", ", unknownProfileIds));
                resultCode = ThirdPartyInterfaceResultCode.ERROR_SETTINGS_INVALID;

                ManagedLog.w(LOG_TAG, "onCommandSettingsUpdate() " + errorMessage);
            }
            else
            {
                // Write settings to db
                settingsAccessor.writeSettingRegularValuesAsynchronous(result.getGlobalValues(), result.getProfileValues());

                // region Send notification to users

                // Check if the user should be notified about the update
                final boolean showNoticeToUser = bundle.getBoolean(IDENTIFIER_SHOW_NOTICE_TO_USER, false);
                if (showNoticeToUser)
                {
                    // This message type is the one the listener registered in
                    // prepareActivitySettingUpdateDialog waits for. Both sides must use the same
                    // constant.
                    InAppMessagingSystem.sendMessageToActivity(IDENTIFIER_THIRD_PARTY_INTERFACE_UPDATED_SETTINGS, null);
                }

                // endregion
            }

            // endregion
        }
        catch (ValidityCheckFailedExceptionCollection validityCheckFailedExceptionCollection)
        {
            // Convert collection to string
            errorMessage = validityCheckFailedExceptionCollection.toString();

            // Settings are invalid
            resultCode = ThirdPartyInterfaceResultCode.ERROR_SETTINGS_INVALID;

            // Log the error message
            ManagedLog.w(LOG_TAG, "onCommandSettingsUpdate() ValidityCheckFailedExceptions: " + errorMessage);
        }
        catch (Exceptions.SettingNotFoundException snfe)
        {
            // A specified setting is unknown
            errorMessage = snfe.toString();

            // Settings are invalid
            resultCode = ThirdPartyInterfaceResultCode.ERROR_FORMAT;

            // Log the error message
            ManagedLog.w(LOG_TAG, "onCommandSettingsUpdate() SettingNotFoundExceptions: " + errorMessage);
        }
        catch (XmlSettingsParser.XmlSettingsParserException e)
        {
            // Create error details
            e.printStackTrace();

            // region Convert exception type into a command result

            resultCode = ThirdPartyInterfaceResultCode.fromInt(xmlExceptionTypeToCommandResult(e.getType()));
            // Only format errors pass the parser's message back. Other parser errors return an
            // empty result data string.
            if (resultCode == ThirdPartyInterfaceResultCode.ERROR_FORMAT)
            {
                // Format error has an error message by the parser which will be set as result data
                errorMessage = e.getMessage();
            }

            // endregion
        }
        catch (Exceptions.MissingSettingException mse)
        {
            ManagedLog.d(LOG_TAG, mse.getMessage());

            resultCode = ThirdPartyInterfaceResultCode.ERROR_SETTINGS_INCOMPLETE;
        }
        catch (Exception e)
        {
            // An unknown exception occurred

            // Create error details
            e.printStackTrace();

            resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_PROGRAM_STATE;
        }

        // endregion

        // region Create reply

        // Set result code
        setResultCode(resultCode.getIntValue());

        // Set result data with potential error messages
        setResultData(errorMessage);

        // endregion
    }

    /**
     * Returns true when runtime changes may be applied. With a valid service the result is true if
     * the state object or its ready state is missing, or when idle and not TRYING, and false
     * during any call or while TRYING. Without a valid service the result equals ignoreCallState,
     * so the flag only matters in that case.
     */
    private static boolean checkStateValidity(boolean ignoreCallState)
    {
        // Description:
        //  Checks if a state exists which does not allow the interface to access runtime functions like commands to AGEphone

        // Evaluate sip service state
        CallStatus.OverallCallState overallCallState = CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;

        // Determine overall call state enum from sipservice
        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();
        if (sipService.isValid())
        {
            SipServiceState sipServiceState = sipService.getSipServiceState();
            if (sipServiceState == null)
            {
                // No sipservice state
                // Assume idle state which allows application state updates
                ManagedLog.v(LOG_TAG, "checkStateValidity() sipService state is null (assuming OVERALL_CALL_STATE_IDLE)");

                return true;
            }

            overallCallState = sipServiceState.getOverallCallState();
            ManagedLog.v(LOG_TAG, "checkStateValidity() overallCallState = " + overallCallState.toString());

            // Any state other than idle counts as a call, whether ringing, dialing or talking.
            switch (overallCallState) {
                case OVERALL_CALL_STATE_IDLE:
                    // Check if program is trying to connect
                    SipServiceState.ReadyState readyState = sipServiceState.getReadyState();
                    if (readyState == null)
                    {
                        // Invalid state, assume everything is fine

                        // Debug logging
                        ManagedLog.v(LOG_TAG, "checkStateValidity() readyState state is null (assuming NOT_READY)");

                        return true;
                    }

                    // Debug logging
                    ManagedLog.v(LOG_TAG, "checkStateValidity() readyState = " + readyState.toString());

                    if (readyState == SipServiceState.ReadyState.TRYING)
                    {
                        // Reject changes as the program is in a critical transition phase
                        return false;
                    }

                    break;

                default:
                    // Reject any settings update that is applied during a call
                    return false;
            }
        }
        else
        {
            // Sip service is not available

            // Debug logging
            ManagedLog.v(LOG_TAG, "checkStateValidity() SipService is not active");

            if (!ignoreCallState)
            {
                // Service component is required to be active
                return false;
            }
        }

        // No blocking state detected
        return true;
    }

    /**
     * Maps an exception type to a command result.
     *
     * @param exceptionType The xml settings parser exception type.
     *
     * @return The command result.
     */
    private static int xmlExceptionTypeToCommandResult(XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType exceptionType)
    {
        // Initialize with unknown error
        ThirdPartyInterfaceResultCode resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_PROGRAM_STATE;

        // Parser types without a case here fall back to ERROR_INVALID_PROGRAM_STATE. Add a case
        // when the parser gains a type that callers should see.
        switch (exceptionType)
        {
            case FILE_DOES_NOT_EXIST:
                // Type is file does not exist
                resultCode = ThirdPartyInterfaceResultCode.ERROR_FILE_DOES_NOT_EXIST;

                break;

            case FORMAT_ERROR:
                // Type is format error
                resultCode = ThirdPartyInterfaceResultCode.ERROR_FORMAT;

                break;

            case READ_ERROR:
                // Type is read error
                resultCode = ThirdPartyInterfaceResultCode.ERROR_READ;

                break;

            case XML_ERROR:
                // Type is xml error
                resultCode = ThirdPartyInterfaceResultCode.ERROR_XML;

                break;

            case SETTINGS_INVALID_ERROR:
                // Type is settings invalid error
                resultCode = ThirdPartyInterfaceResultCode.ERROR_SETTINGS_INVALID;

                break;

            default:
                // Unknown exception type
                break;
        }

        // Get integer value of result
        return resultCode.getIntValue();
    }

    /**
     * Reacts to the third party remove current account command.
     */
    private void onCommandRemoveCurrentAccount()
    {
        // Set result code: success
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());

        // region Perform action by calling back to the sip manager

        // Executed on the main thread after a short delay
        new Handler(Looper.getMainLooper()).postDelayed((new Runnable()
        {
            // onReceive runs on the main thread, so this posted action cannot start before the
            // broadcast result is returned. Failures in it never reach the result code.
            @Override
            public void run()
            {
                // Execute current account remove on the sip service
                GlobalClassAccess.getSipService().sipManagerAccountRemove();
            }
        }), 10);

        // endregion
    }

    /**
     * Reacts to the third party add current account command.
     */
    private void onCommandAddCurrentAccount()
    {
        // Set result code: success
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());

        // region Perform action by calling back to the sip manager

        // Executed on the main thread after a short delay
        new Handler(Looper.getMainLooper()).postDelayed((new Runnable()
        {
            // As with removal, ACCEPTED is already set and the sender learns nothing about the
            // outcome of the add.
            @Override
            public void run()
            {
                // Execute current account add on the sip service
                GlobalClassAccess.getSipService().sipManagerAccountAdd();
            }
        }), 10);

        // endregion
    }

    // endregion

    // region Startup / Shutdown / Exit

    private void onCommandExit(Context context)
    {
        // Description:
        //  Requests the activity to exit
        // Identifiers:
        //  none
        // Events:
        //  none
        // Errors:
        //  none

        // Set result data to success
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());

        // Send intent to main activity
        Intent sendIntent = new Intent(AGEphone.ACTION_CUSTOM_EXIT_ACTIVITY);

        // Send intent as broadcast
        ManagedLog.v(LOG_TAG, "onCommandExit() [ThirdPartyNotification] SendIntentAction : " + sendIntent.getAction());
        context.sendBroadcast(sendIntent);
    }

    /**
     * Restart is dispatched before the service validity check in onReceive. The command is always
     * accepted, whatever the service state.
     */
    private void onCommandRestart(Context context)
    {
        // Description:
        //  Requests a restart of the sip manager.
        // Identifiers:
        //  none
        // Events:
        //  none
        // Errors:
        //  none

        // Set result data to success
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());

        // region Forward command to service

        ActivityCommandIntent sendIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART);
        // These extra keys are read by the receiver of ActivityCommandIntent and must match its
        // names exactly.
        sendIntent.putExtra("distributeIntentIfLibraryIsOffline", true);
        sendIntent.putExtra("referenceIdentifier", "");

        // Send intent as broadcast
        ManagedLog.v(LOG_TAG, "onCommandRestart() [ThirdPartyNotification] SendIntentAction : " + sendIntent.getAction());
        context.sendBroadcast(sendIntent);

        // endregion
    }

    /**
     * The order of checks sets which error is reported first: phone number, service, state object,
     * account, registration, readiness, then call state and conversation limit. ACCEPTED only
     * means the checks passed. The call itself is placed by the activity.
     */
    private void onCommandCallDial(Context context, Intent intent)
    {
        // Description:
        //  Starts a call programmatically to the specified number
        // Identifiers:
        //  - IDENTIFIER_PHONE_NUMBER (String): The phone number to be dialed
        //  - IDENTIFIER_HIDE_AFTER_CALL (boolean): Optional, indicates if the AGEphone activity should be hidden after the call is over
        //  - IDENTIFIER_ONLY_DIAL_IF_NO_CALL (boolean): Optional, indicates that there should only be a single call allowed.
        //      If a call already exists, abort the attempt and do not dial
        // Events:
        //  none
        // Errors:
        //  - ERROR_INVALID_COMMAND: No phone number was passed as an identifier
        //  - ERROR_SERVICE_IS_NOT_RUNNING: The sip service component must be running
        //  - ERROR_INVALID_PROGRAM_STATE: One or more sources of information (settings, state) was not accessible or not valid
        //  - ERROR_INVALID_CALL_STATE: Only dialing without a call was requested, but there is already one in progress
        //  - ERROR_TOO_MANY_CALLS: The conversation count limit is reached
        //  - ERROR_NO_VALID_ACCOUNT: The current user name or sip domain is not set
        //  - ERROR_ACCOUNT_NOT_REGISTERED: Register mode is set to continuous and AGEphone is not registered

        // region Evaluate parameters

        // region Evaluate configuration

        String phoneNumber = intent.getStringExtra(IDENTIFIER_PHONE_NUMBER);

        // Both flags default to false, so omitting them allows dialing alongside an existing call.
        boolean hideAfterCall = intent.getBooleanExtra(IDENTIFIER_HIDE_AFTER_CALL, false);
        boolean onlyDialIfNoCall = intent.getBooleanExtra(IDENTIFIER_ONLY_DIAL_IF_NO_CALL, false);

        // The application id is passed through to the activity unchanged.
        String applicationId = intent.getStringExtra(IDENTIFIER_APPLICATION_ID);

        ManagedLog.d(LOG_TAG, "onCommandCallDial() phoneNumber: %s", String.valueOf(phoneNumber));
        ManagedLog.d(LOG_TAG, "onCommandCallDial() hideAfterCall: %b", hideAfterCall);
        ManagedLog.d(LOG_TAG, "onCommandCallDial() onlyDialIfNoCall: %b", onlyDialIfNoCall);

        // Empty and missing numbers are treated alike.
        if (TextUtils.isEmpty(phoneNumber))
        {
            // No phone number was specified

            // Set result to invalid command
            int resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_COMMAND.getIntValue();
            setResultCode(resultCode);

            ManagedLog.w(LOG_TAG, "onCommandCallDial() no phone number was passed");

            return;
        }

        // endregion

        // region Get service and app state

        // Get sip service interface
        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();

        // Check for service component (activity might be inactive in the background)
        if (!sipService.isValid())
        {
            // Service is not valid

            // Set result to service is not running
            int resultCode = ThirdPartyInterfaceResultCode.ERROR_SERVICE_IS_NOT_RUNNING.getIntValue();
            setResultCode(resultCode);

            ManagedLog.w(LOG_TAG, "onCommandCallDial() Service component is not running");

            return;
        }

        // Get sip service state data
        SipServiceState sipServiceState = sipService.getSipServiceState();
        if (sipServiceState == null)
        {
            // Service state object is not available

            // Set result to invalid program state
            int resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_PROGRAM_STATE.getIntValue();
            setResultCode(resultCode);

            ManagedLog.w(LOG_TAG, "onCommandCallDial() sipService state is not accessible");

            return;
        }

        // endregion

        // region Evaluate call dial behavior (rules) and apply them to the request

        // Determine which call behavior rule will be applicable
        CurrentDialingRules.CurrentDialingRule.DialBehavior autoDialBehavior =
                CallManager.determineDialBehaviorForCall(phoneNumber, true, ApplicationBase.getSettingsAccessor());

        // Treat the Ask function as AGEphone behavior so that Activity and service will behave the same way
        if (autoDialBehavior == CurrentDialingRules.CurrentDialingRule.DialBehavior.ASK)
        {
            // Treat the Ask behavior as AGEphone calling
            autoDialBehavior = CurrentDialingRules.CurrentDialingRule.DialBehavior.AGEPHONE;
        }

        // endregion

        // region Evaluate account and registration state

        // If dial rule is AGEphone, perform evaluation of account
        if (autoDialBehavior == CurrentDialingRules.CurrentDialingRule.DialBehavior.AGEPHONE)
        {
            // Get preferences for required AGEphone values
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            try
            {
                // Check for valid account conditions
                String agephoneUserName =
                        settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID);

                String agephoneSipDomain =
                        settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN);

                // User id and domain must both be non-empty. Either one missing rejects the dial.
                if (TextUtils.isEmpty(agephoneUserName) || TextUtils.isEmpty(agephoneSipDomain))
                {
                    // AGEphone account is not valid

                    // Set result to no valid account
                    int resultCode = ThirdPartyInterfaceResultCode.ERROR_NO_VALID_ACCOUNT.getIntValue();
                    setResultCode(resultCode);

                    ManagedLog.w(LOG_TAG, "onCommandCallDial() Current domain does not specify userId or domain");

                    return;
                }

                // Check for valid register settings and register state
                String agephoneRegisterType =
                        settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_REGISTER_TYPE);

                // Convert register string to registration enum
                SipTypes.RegisterType registerTypeSetting = SipTypes.RegisterType.safeValueOf(agephoneRegisterType);

                // Check for valid register settings and registration state
                if (registerTypeSetting == SipTypes.RegisterType.CONTINUOUS)
                {
                    // Check if sip service is registered
                    if (sipService.getSipServiceState().getReadyState() != SipServiceState.ReadyState.READY)
                    {
                        // Account is not registered
                        ManagedLog.w(LOG_TAG, "onCommandCallDial() Account is not registered");

                        // Set result to account not registered
                        int resultCode = ThirdPartyInterfaceResultCode.ERROR_ACCOUNT_NOT_REGISTERED.getIntValue();
                        setResultCode(resultCode);

                        return;
                    }
                }
            }
            catch (Exceptions.SettingBaseException exception)
            {
                // Set result to no valid account
                int resultCode = ThirdPartyInterfaceResultCode.ERROR_NO_VALID_ACCOUNT.getIntValue();
                setResultCode(resultCode);

                ManagedLog.w(LOG_TAG, "onCommandCallDial() Could not read current account data");

                return;
            }

            // Check readiness of sip service
            if (sipServiceState.getReadyState() != SipServiceState.ReadyState.READY)
            {
                // Set invalid program state result and exit

                // Set result code to invalid program state
                int resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_PROGRAM_STATE.getIntValue();
                setResultCode(resultCode);

                ManagedLog.w(LOG_TAG, "onCommandCallDial() service component is not ready");

                return;
            }
        }

        // endregion

        // region Evaluate call state and max account counts

        // Get overall call state
        CallStatus.OverallCallState overallCallState = sipServiceState.getOverallCallState();
        // The conversation limit is checked only when a call already exists. From idle a dial is
        // never rejected for call count.
        ManagedLog.v(LOG_TAG, "onCommandCallDial() overallCallState = " + overallCallState.toString());

        // Evaluate call state
        switch (overallCallState) {
            case OVERALL_CALL_STATE_IDLE:

                // Allow call to be placed

                break;

            default:

                // There is a call already

                // Check if call is dialed anyway
                if (onlyDialIfNoCall)
                {
                    // Call may not be dialed as there is an ongoing call

                    // Set result to invalid call state
                    int resultCode = ThirdPartyInterfaceResultCode.ERROR_INVALID_CALL_STATE.getIntValue();
                    setResultCode(resultCode);

                    ManagedLog.w(LOG_TAG, "onCommandCallDial() there already is another call");

                    return;
                }

                // Check if the AGEphone dial rule is in effect
                if (autoDialBehavior == CurrentDialingRules.CurrentDialingRule.DialBehavior.AGEPHONE)
                {
                    // Check for maximum number of conversations (used as maximum number of SIP calls)
                    // Check if current conversation count exceeds the acceptable value

                    // Get user conversation count (number of max active sip calls)
                    int maxConversationCount = 0;

                    try
                    {
                        // Read value (zero is used if the value cannot be read)
                        maxConversationCount =
                                ApplicationBase.getSettingsAccessor()
                                        .readGlobalIntValue(SettingPaths.GlobalSettingPath.GENERAL_USER_CONVERSATION_COUNT_LIMIT);
                    }
                    catch (Exceptions.SettingBaseException sbe)
                    {
                        ManagedLog.w(LOG_TAG, "onCommandCallDial() could not read in conversation count limit");
                    }

                    // Get number of busy calls
                    CallStatus callStatus = sipService.getCurrentSipStatus().getCallStatus();
                    int callCount = callStatus.getBusyCallCountWithoutFilteredCalls();

                    // Check if call count exceeds acceptable value
                    if (callCount >= maxConversationCount)
                    {
                        // Call would be too much

                        // Set result to too many calls
                        int resultCode = ThirdPartyInterfaceResultCode.ERROR_TOO_MANY_CALLS.getIntValue();
                        setResultCode(resultCode);

                        ManagedLog.w(LOG_TAG, "onCommandCallDial() maximum call count exceeded");

                        return;
                    }
                }

                break;
        }

        // endregion

        // endregion

        // Set result to accepted
        ManagedLog.v(LOG_TAG, "onCommandCallDial() Command was accepted.");
        // The result code is set before the activity is started. An exception from startActivity
        // would leave ACCEPTED in place.
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());

        // Send start call intent to activity
        Intent intentToStartMainActivity = ApplicationBase.retrieveIntentToStartMainActivity("placeCall");

        // Add information to the intent
        intentToStartMainActivity.putExtra("phoneNumber", phoneNumber);
        intentToStartMainActivity.putExtra("hideAfterCall", hideAfterCall);
        intentToStartMainActivity.putExtra("onlyDialIfNoCall", onlyDialIfNoCall);
        intentToStartMainActivity.putExtra("applicationId", applicationId);

        // Start activity, which will start the call
        context.startActivity(intentToStartMainActivity);
    }

    /**
     * Startup always ends with ACCEPTED, whether the activity, the service or neither could be
     * started.
     */
    private void onCommandStartup(Context context, Intent intent)
    {
        // Description:
        //  Starts up the AGEphone components.
        //  If specified it attempts to start the Activity component, otherwise it starts only the Service component without Activity.
        // Identifiers:
        //  IDENTIFIER_ONLY_START_SERVICE: The indicator to determine if only the SipService component is started.
        //  IDENTIFIER_TAB_TYPE_TO_SHOW: The tab type string that indicates which tab is shown.
        // Events:
        //  none
        // Errors:
        //  none

        ManagedLog.v(LOG_TAG, "onCommandStartup()");

        // Determine if activity should be stated or not
        boolean activityStarted = false;
        // The activity is started unless ONLY_START_SERVICE is true.
        if (!intent.getBooleanExtra(IDENTIFIER_ONLY_START_SERVICE, false))
        {
            // region Start activity

            // Activity should be started
            Log.i(LOG_TAG, "Starting activity");

            // region Create intent

            String tabToShowString = intent.getStringExtra(IDENTIFIER_TAB_TYPE_TO_SHOW);

            Intent startIntent = new Intent();

            startIntent.setAction(ApplicationBase.getApplicationPackageName() + ".ACTION.START_ACTIVITY");

            // Activity specific flags:
            //  Start as a new task
            //  Clear activities on top
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is required when starting an activity from a receiver context. CLEAR_TOP
            // brings an existing instance to the front instead of stacking another on it.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Set target component
            ComponentName targetComponent = new ComponentName(ApplicationBase.getApplicationPackageName(), ApplicationBase.getActivityClassName());
            startIntent.setComponent(targetComponent);

            // Third party interface specific extras:
            //  Tab to be shown
            if (tabToShowString != null)
            {
                // The tab string is passed through without checking. Unknown values are left for
                // the activity to handle.
                startIntent.putExtra("tabToShow", tabToShowString);
            }

            // endregion

            // Start activity and catch exception if the activity cannot be found
            try {
                context.startActivity(startIntent);
                // This is set only after startActivity returns normally, so a missing activity
                // leads to the service-only path below.
                activityStarted = true;
            }
            catch (ActivityNotFoundException anfe)
            {
                ManagedLog.e(LOG_TAG, "Error starting activity, was not found");

                // No activity started: fall back to starting the service only
            }

            // endregion
        }

        // This is reached when only the service was requested or the activity could not be found.
        if (!activityStarted)
        {
            // region Start service

            // Start service with intent
            Log.i(LOG_TAG, "Starting service");

            // region Create intent

            Intent startIntent = new Intent();

            // This explicit component in this package receives the broadcast. The class name
            // string must match that receiver's class exactly.
            ComponentName componentName = new ComponentName(ApplicationBase.getApplicationPackageName(),
                                                            "com.allaza.AGEphone.Service.StartupServiceCreator");
            startIntent.setComponent(componentName);

            // No flags

            // No extras

            // endregion

            // Start service via broadcast
            context.sendBroadcast(startIntent);

            // endregion
        }

        // Set result code to accepted
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());
    }

    /**
     * The shutdown itself is left to receivers of the request intent. ACCEPTED only means the
     * request was broadcast.
     */
    private void onCommandShutdown(Context context, Intent intent)
    {
        // Description:
        //  Shuts down the AGEphone components.
        //  If specified it attempts to shut down only the Activity component, leaving the service untouched,
        //  otherwise it shuts down the AGEphone completely.
        // Intent extras:
        //  IDENTIFIER_ACTIVITY_ONLY (bool): if true, only the Activity should be shut down
        // Events:
        //  none
        // Errors:
        //  = No specific error codes.
        ManagedLog.v(LOG_TAG, "onCommandShutdown()");

        // Determine shutdown scope
        boolean activityOnly = intent.getBooleanExtra(IDENTIFIER_ACTIVITY_ONLY, false);

        // Send intent to main activity
        Intent sendIntent = new Intent(INTENT_ACTION_EXTERNAL_SHUTDOWN_REQUEST);

        // "activityOnly" is the key the shutdown request receivers read.
        sendIntent.putExtra("activityOnly", activityOnly);

        // Send shutdown request intent as ordered broadcast
        context.sendOrderedBroadcast(sendIntent, null);

        // Set result data to success
        setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());
    }

    // endregion

    // region Call

    private void onCommandCallHangup(Context context, Intent intent)
    {
        // Description:
        //  Hangs up the call with the specified call id.
        // Input:
        //  callId: the int identifier of the call to be hung up
        // Output:
        //  none
        // Events:
        //  none
        // Errors:
        //  ERROR_FORMAT: a required parameter is missing or invalid
        //  ERROR_SERVICE_IS_NOT_RUNNING: the service component is not available

        try
        {
            // Get call id
            int callId = MessagingSystem.getInt(intent, "callId");

            ManagedLog.v(LOG_TAG, "onCommandCallHangup(%d)", callId);

            // Get service
            GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();
            // Both checks are needed because getService is used directly below. A valid interface
            // with no service object still counts as not running.
            if (!sipService.isValid() || sipService.getService() == null)
            {
                // If service is not available, it will have no calls (and there is no activity).
                // Therefore, the AGEphone holds no calls with that id.
                setResultCode(ThirdPartyInterfaceResultCode.ERROR_SERVICE_IS_NOT_RUNNING.getIntValue());

                return;
            }

            // region Forward hangup command to service

            // Forward command to service via intent dispatching
            ActivityCommandIntent activityCommandIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP);
            activityCommandIntent.putExtra("callId", callId);
            activityCommandIntent.putExtra("referenceIdentifier", "");

            // Send command to the service
            // The command is delivered by a direct call on the service, not by a broadcast.
            sipService.getService().receiveIntent(activityCommandIntent);

            // endregion

            // Set result to accepted command
            setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());
        }
        catch (InvalidParameterException ipe)
        {
            // A parameter was missing or invalid

            setResultCode(ThirdPartyInterfaceResultCode.ERROR_FORMAT.getIntValue());
        }
    }

    /**
     * When the overall call state is idle, no command is sent and no result code is set here.
     */
    private void onCommandCallHangupAll(Context context, Intent intent)
    {
        // Description:
        //  Hangs up all calls that are still known to the AGEphone.
        // Input:
        //  none
        // Output:
        //  none
        // Events:
        //  none
        // Errors:
        //  service not available: ERROR_SERVICE_IS_NOT_RUNNING
        //  no active calls exist: none returned

        try
        {
            ManagedLog.v(LOG_TAG, "onCommandCallHangupAll()");

            // Get service
            GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();
            if (!sipService.isValid() || sipService.getService() == null)
            {
                // If service is not available, it will have no calls (and there is no activity).
                setResultCode(ThirdPartyInterfaceResultCode.ERROR_SERVICE_IS_NOT_RUNNING.getIntValue());

                return;
            }

            // region Forward hangup all command to service

            SipService service = sipService.getService();

            // Get current overall call state
            CallStatus.OverallCallState overallCallState = service.getCurrentSipStatus().getCallStatus().getOverallCallState();

            // Execute hangup command only if there really is a call
            if (overallCallState != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE)
            {
                // Forward command to service via intent dispatching
                ActivityCommandIntent activityCommandIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP_ALL);
                activityCommandIntent.putExtra("referenceIdentifier", "");

                // Send command to the service
                service.getService().receiveIntent(activityCommandIntent);

                // Set result to accepted command
                setResultCode(ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue());
            }

            // endregion
        }
        catch (InvalidParameterException ipe)
        {
            // A parameter was missing or invalid

            setResultCode(ThirdPartyInterfaceResultCode.ERROR_FORMAT.getIntValue());
        }
    }

    // endregion

    // region Settings update evaluation

    /**
     * Checks the incoming updated settings for items that are resulted in list entries and list counts.
     *
     * @param globalSettingsValueCollection The entirety of updated global settings.
     * @param profileSettingsValueCollection The entirety of updated profile settings.
     *
     * @throws Exceptions.MissingSettingException Indicates that list counts, list entries or list entry settings are missing.
     */
    private static void checkForMissingListSettings(GlobalSettings.GlobalSettingsValueCollection globalSettingsValueCollection,
                                                    ProfileSettings.ProfileSettingsValueCollection profileSettingsValueCollection)
            throws Exceptions.MissingSettingException
    {
        // Idea:
        //  The code evaluates all lists and their counts.
        //  In case list entries are specified, they will be covered also by a count.
        //  In case there are list entries covered, the subentries will need to be covered.

        // region Create mapping of list to their counts and list entries

        // The kind of mapping is:
        //  ListPathData(list node path, list count path, list count value)
        //      to
        //  Map<Integer, Set<BasicPath>>:
        //      an index-to-subsettings mapping (index is 0-based)

        // List of mappings, one per global settings value and one per profile
        LinkedList<Map<ListPathData, Map<Integer, Set<BasicPath>>>> listNodesToContentNodesMappings = new LinkedList<>();

        // Process all global settings and collect list settings
        for (GlobalSettings.GlobalSettingsValue globalSettingsValue : globalSettingsValueCollection)
        {
            // Create new mapping of list paths to subsetting paths
            Map<ListPathData, Map<Integer, Set<BasicPath>>> listNodesToContentNodesMapping = new HashMap<>();

            // Store current mapping in the list for all mappings
            listNodesToContentNodesMappings.add(listNodesToContentNodesMapping);

            // Fill in specific global setting in case that setting is a list
            checkForMissingListSettings_FillInSettingIfApplicable(globalSettingsValue.getPath(),
                                                                  globalSettingsValue.getStringValue(),
                                                                  listNodesToContentNodesMapping
            );
        }

        // Process all profile settings and collect list settings
        Set<ProfileUniqueIdentifier> profileIds = profileSettingsValueCollection.getProfileIds();
        // There is one mapping per profile, so the same list path in two profiles is counted and
        // checked separately.
        for (ProfileUniqueIdentifier profileId : profileIds)
        {
            // Create new mapping of list paths to subsetting paths
            Map<ListPathData, Map<Integer, Set<BasicPath>>> listNodesToContentNodesMapping = new HashMap<>();

            listNodesToContentNodesMappings.add(listNodesToContentNodesMapping);

            // Process profile settings specific to the current profile id
            Iterable<ProfileSettings.ProfileSettingsValue> profileSettingsValues =
                    profileSettingsValueCollection.getProfileIterable(profileId);

            // Process profile settings
            for (ProfileSettings.ProfileSettingsValue profileSettingsValue : profileSettingsValues)
            {
                // Fill in profile setting in case that is a list
                checkForMissingListSettings_FillInSettingIfApplicable(profileSettingsValue.getPath(),
                                                                      profileSettingsValue.getStringValue(),
                                                                      listNodesToContentNodesMapping
                );
            }
        }

        // The debug print must run before the coverage check. The check removes paths from the
        // collected sets, so printing afterwards would show them emptied.
        if (AGEphoneProfile.isDebug())
        {
            // Debug: print list of list counts and their values
            checkForMissingListSettings_printToLog(listNodesToContentNodesMappings);
        }

        // endregion

        // At this point, all list entries and list counts are mapped
        // Now, the final step is to check if a list count is provided, and if all entries are covered

        // region Check complete list entry coverage

        try
        {
            // Iterate over all available mappings and check each one of them if it is valid
            Queue<BasicPath> pathQueue = new ConcurrentLinkedQueue<>();
            for (Map<ListPathData, Map<Integer, Set<BasicPath>>> listNodesToContentNodesMapping : listNodesToContentNodesMappings)
            {
                for (Map.Entry<ListPathData, Map<Integer, Set<BasicPath>>> listCountPathToContentMapping
                        : listNodesToContentNodesMapping.entrySet())
                {
                    // Get list data
                    ListPathData listPathData = listCountPathToContentMapping.getKey();
                    PathIndices pathIndices = listPathData.pathIndices;

                    // Check if list count provides a list count path
                    if (listPathData.listCountPath == null)
                    {
                        // List does not have a count

                        // Create exception message
                        String exceptionMessage = String.format("list count was not specified (%s)",
                                                                listPathData.listNodePath.createIndexedPath(pathIndices.createNewIndexArray()));

                        // Log the error message
                        ManagedLog.w(LOG_TAG, exceptionMessage);

                        // Throw the exception
                        throw new Exceptions.MissingSettingException(exceptionMessage);
                    }

                    Map<Integer, Set<BasicPath>> indexToContentNodesMapping = listCountPathToContentMapping.getValue();

                    // Check if the list has less entries than specified by the list count
                    if (listPathData.listCount > 0 && !indexToContentNodesMapping.containsKey(listPathData.listCount - 1))
                    {
                        //  List has less entries than the list count allows

                        // Create exception message
                        String exceptionMessage = String.format("list lacks entries according to specified list count (%d, %s)",
                                                                listPathData.listCount,
                                                                listPathData.listNodePath.getListEntryPathOrNull().createIndexedPath(pathIndices.createNewIndexSubArray(listPathData.listCount - 1)));

                        // Log the error message
                        ManagedLog.w(LOG_TAG, exceptionMessage);

                        // Throw the exception
                        throw new Exceptions.MissingSettingException(exceptionMessage);
                    }

                    // Iterate over all list entries of the list and check coverage
                    // An entry with a lower list index must be covered before it can be covered itself
                    for (Map.Entry<Integer, Set<BasicPath>> indexToContentNodesMappingEntry : indexToContentNodesMapping.entrySet())
                    {
                        int entryIndex = indexToContentNodesMappingEntry.getKey();
                        Set<BasicPath> subContentPaths = indexToContentNodesMappingEntry.getValue();

                        // Check existence of previous entry
                        if (entryIndex > 0 && !indexToContentNodesMapping.containsKey(entryIndex - 1))
                        {
                            // An entry before this entry is not covered

                            // Create exception message
                            String exceptionMessage = String.format("list index is not covered (%s)",
                                                                    listPathData.listNodePath.getListEntryPathOrNull().createIndexedPath(pathIndices.createNewIndexSubArray(entryIndex)));

                            // Log the error message
                            ManagedLog.w(LOG_TAG, exceptionMessage);

                            // Throw the exception
                            throw new Exceptions.MissingSettingException(exceptionMessage);
                        }
                        else
                        {
                            // Previous entry exists or is not required

                            // Start with the list entry path and then walk all its children
                            pathQueue.clear();
                            // The breadth-first walk starts at the list entry node. Every atomic
                            // or list-entry node reached below it must be present in this entry's
                            // collected set.
                            pathQueue.add(listPathData.listNodePath.getListEntryPathOrNull());

                            while (!pathQueue.isEmpty())
                            {
                                // Get next path to check for coverage
                                BasicPath basicPathToCheck = pathQueue.poll();

                                ManagedLog.i(LOG_TAG, "Checking %s", basicPathToCheck.getPathAsString());

                                // Check the list part of the basicpath if it is existing
                                if (basicPathToCheck.isListNode())
                                {
                                    // Appending the entry index to the list's prefix gives the
                                    // indices a nested list under this entry would be keyed by.
                                    // Example: prefix [2], entry 5 gives [2, 5].
                                    int[] subIndices = pathIndices.createNewIndexSubArray(entryIndex);

                                    // The probe key is built without a count. The lookup relies on
                                    // equality ignoring listCountPath and listCount, so it finds
                                    // the key stored with count data.
                                    if (!listNodesToContentNodesMapping.containsKey(new ListPathData(basicPathToCheck, new PathIndices(subIndices))))
                                    {
                                        // Sub list is not covered

                                        // Create exception message
                                        String exceptionMessage = String.format("sub list is not covered (%s)",
                                                basicPathToCheck.createIndexedPath(subIndices));

                                        // Log the error message
                                        ManagedLog.w(LOG_TAG, exceptionMessage);

                                        // Throw the exception
                                        throw new Exceptions.MissingSettingException(exceptionMessage);
                                    }
                                }

                                // Check if the path is covered by the specified settings; atomic path or list entry path
                                if (basicPathToCheck.getType().isAtomic() || basicPathToCheck.getType().isListEntry())
                                {
                                    // Check if path is covered by the setting
                                    if (!subContentPaths.remove(basicPathToCheck))
                                    {
                                        // Path is not contained in the setting

                                        // Create exception message
                                        String exceptionMessage = String.format("setting value not covered (%s)",
                                                basicPathToCheck.createIndexedPath(pathIndices.createNewIndexSubArray(entryIndex)));

                                        // Log the error message
                                        ManagedLog.w(LOG_TAG, exceptionMessage);

                                        // Throw the exception
                                        throw new Exceptions.MissingSettingException(exceptionMessage);
                                    }
                                }

                                // Check for children only if the basic setting node is not an atomic node
                                if (!basicPathToCheck.getType().isAtomic())
                                {
                                    // Enqueue all children
                                    pathQueue.addAll(basicPathToCheck.getChildren());
                                }
                            }

                            // Leftover paths were collected for this entry but never reached by
                            // walking the entry's children. This is treated as an internal
                            // inconsistency, not as missing user input, so it becomes a
                            // RuntimeException rather than MissingSettingException.
                            if (!subContentPaths.isEmpty())
                            {
                                // Internal error detected

                                // Log internal error message
                                String exceptionMessage = String.format("internal error detected");
                                ManagedLog.w(LOG_TAG, exceptionMessage);
                                for (BasicPath remainingBasicPath : subContentPaths)
                                {
                                    // Remaining paths are logged with the list's own prefix,
                                    // without the entry index.
                                    ManagedLog.w(LOG_TAG, "%s", remainingBasicPath.createIndexedPath(pathIndices.usedLength, pathIndices.indices));
                                }

                                // Throw internal error exception
                                throw new RuntimeException(exceptionMessage);
                            }
                        }
                    }
                }
            }
        }
        catch (SettingPathInconsistencyException e)
        {
            // Internal error detected
            e.printStackTrace();

            // Log internal error message
            String exceptionMessage = String.format("internal error detected");
            ManagedLog.w(LOG_TAG, exceptionMessage);

            // Throw internal error exception
            throw new RuntimeException(exceptionMessage);
        }

        // endregion

        return;
    }

    /**
     * Fills in the specified setting into the mapping of list paths to list items if that setting is a list.
     *
     * @param currentIndexedPath The indexed path of the setting.
     * @param currentStringValue The value of the setting.
     * @param listNodesToContentNodesMapping List mapping as provided from the outside for the resulting entries.
     */
    private static void checkForMissingListSettings_FillInSettingIfApplicable(IndexedPath currentIndexedPath,
                                                                              String currentStringValue,
                                                                              Map<ListPathData, Map<Integer, Set<BasicPath>>> listNodesToContentNodesMapping)
    {
        // Settings outside any list, and not a count, add nothing. A count that is itself inside a
        // list is handled by both branches below.
        BasicPath currentBasicPath = currentIndexedPath.getBasicPath();

        // Check if the path is a list count or a path within a list
        if (!(currentBasicPath.isListCount() || currentBasicPath.isContainedInList()))
        {
            // Setting is not part of a list or a list count
            return;
        }

        // Retrieve list index array of the setting
        int[] listIndices = currentIndexedPath.retrieveListIndices();

        // For a count setting this is the list it counts. For content it is the innermost list
        // that contains the setting.
        BasicPath listPath = currentBasicPath.getListNodePathOrNull();

        // Check if the setting value is a count
        // An already existing mapping for the list (created by its content) is kept
        if (currentBasicPath.isListCount())
        {
            // This setting is a list count (count path, count value)

            // Create the list count's path mapping to the current count including the index array
            PathIndices currentPathIndices = new PathIndices(listIndices);
            // A non-numeric count makes Integer.parseInt throw NumberFormatException. That
            // exception is not one of the specific catches in onCommandSettingsUpdate, so it ends
            // there as ERROR_INVALID_PROGRAM_STATE.
            ListPathData currentListPathData = new ListPathData(listPath, currentBasicPath, Integer.parseInt(currentStringValue), currentPathIndices);

            // Create a new set of content paths in case there has not been one configured until this point in time
            Map<Integer, Set<BasicPath>> indexToSubPathsMapping = listNodesToContentNodesMapping.remove(currentListPathData);
            if (indexToSubPathsMapping == null)
            {
                indexToSubPathsMapping = new HashMap<>();
            }
            listNodesToContentNodesMapping.put(currentListPathData, indexToSubPathsMapping);
        }

        // Check if the setting value is part of a list
        if (currentBasicPath.isContainedInList())
        {
            // Setting is part of a list

            BasicPath currentListCountBasicPath = currentBasicPath;
            BasicPath currentListPath = listPath;

            // Iterate over all parent list paths and add the child path to the entry of each of them
            for (int parentListIndex = listIndices.length - 1; parentListIndex >= 0; --parentListIndex)
            {
                // Get current list index to build mapping key with
                int currentListIndex = listIndices[parentListIndex];

                // Create path data for list and index array
                PathIndices currentPathIndices = new PathIndices(listIndices, parentListIndex);
                ListPathData currentListPathData = new ListPathData(currentListPath, currentPathIndices);

                // Get or create the index mapping of the list
                Map<Integer, Set<BasicPath>> indexToSubPathsMapping = listNodesToContentNodesMapping.get(currentListPathData);
                if (indexToSubPathsMapping == null)
                {
                    indexToSubPathsMapping = new HashMap<>();
                    listNodesToContentNodesMapping.put(currentListPathData, indexToSubPathsMapping);
                }

                // Determine current setting for the setting in the list
                Set<BasicPath> listSettings = indexToSubPathsMapping.get(currentListIndex);
                if (listSettings == null)
                {
                    // Create content list for the list index
                    listSettings = new HashSet<BasicPath>();
                    indexToSubPathsMapping.put(currentListIndex, listSettings);
                }

                // Add setting to settings array of list index
                listSettings.add(currentListCountBasicPath);

                // Continue with the parent list in the next iteration
                currentListCountBasicPath = currentListPath;
                currentListPath = currentListCountBasicPath.getListNodePathOrNull();
            }
        }
    }

    /**
     * Outsourced debug logging for {@link #checkForMissingListSettings(GlobalSettings.GlobalSettingsValueCollection, ProfileSettings.ProfileSettingsValueCollection)}.
     */
    private static void checkForMissingListSettings_printToLog(LinkedList<Map<ListPathData, Map<Integer, Set<BasicPath>>>> listNodesToContentNodesMappings)
    {
        // Log start
        ManagedLog.i(LOG_TAG, "Printing list subpath mapping");
        ManagedLog.i(LOG_TAG,"-----------------------------");

        try
        {
            // Iterate over list mappings
            for (Map<ListPathData, Map<Integer, Set<BasicPath>>> listNodeToContentNodeMapping : listNodesToContentNodesMappings)
            {
                // Iterate over the list entries
                for (Map.Entry<ListPathData, Map<Integer, Set<BasicPath>>> listNodeToContentNodeMappingEntry : listNodeToContentNodeMapping.entrySet())
                {
                    ListPathData listPathData = listNodeToContentNodeMappingEntry.getKey();
                    PathIndices pathIndices = listPathData.pathIndices;

                    // Iterate over list index-to-content mapping
                    Map<Integer, Set<BasicPath>> indexToBasicPathsMapping = listNodeToContentNodeMappingEntry.getValue();
                    for (Map.Entry<Integer, Set<BasicPath>> indexToBasicPathsMappingEntry : indexToBasicPathsMapping.entrySet())
                    {
                        int entryIndex = indexToBasicPathsMappingEntry.getKey();
                        Set<BasicPath> basicPaths = indexToBasicPathsMappingEntry.getValue();

                        // Log the index and the sub settings of this index
                        int[] subIndices = pathIndices.createNewIndexSubArray(entryIndex);

                        ManagedLog.i(LOG_TAG, Arrays.toString(pathIndices.indices));
                        ManagedLog.i(LOG_TAG, String.valueOf(pathIndices.usedLength));
                        ManagedLog.i(LOG_TAG, String.valueOf(entryIndex));

                        ManagedLog.i(LOG_TAG, "  list entry path: %s", listPathData.listNodePath.getListEntryPathOrNull().createIndexedPath(subIndices));
                        ManagedLog.i(LOG_TAG, "  list count path: %s", String.valueOf(listPathData.listCountPath));

                        for (BasicPath basicPath : basicPaths)
                        {
                            // Log the current setting path at the current index
                            ManagedLog.i(LOG_TAG, "    %s", basicPath.createIndexedPath(subIndices));
                        }
                    }
                }

                ManagedLog.i(LOG_TAG,"-----------------------------");
            }
        }
        catch (SettingPathInconsistencyException e)
        {
            // Internal error detected
            e.printStackTrace();

            // Log internal error message
            String exceptionMessage = String.format("internal error detected");
            ManagedLog.w(LOG_TAG, exceptionMessage);

            // Throw internal error exception
            throw new RuntimeException(exceptionMessage);
        }

        // Log end
        ManagedLog.i(LOG_TAG, "Finished printing list subpath mapping");
    }

    // endregion

    // region Alternate input

    public static void prepareThirdPartyInterface(SipService sipService)
    {
        // Log function
        ManagedLog.v(LOG_TAG, "prepareThirdPartyInterface()");

        // region Create new instance

        // Check if an instance is already available
        if (ThirdPartyInterface.instance != null)
        {
            // A second prepare disposes the first. That also broadcasts the service-destroyed
            // event before the new instance is set up.
            ManagedLog.w(LOG_TAG, "ThirdPartyInterface is already prepared");

            // Dispose application third party interface
            disposeThirdPartyInterface(sipService);
        }

        // Create new instance
        ThirdPartyInterface.instance = new ThirdPartyInterface();

        // endregion

        // region Prepare intent interface (only if not specified via Manifest)

        if (!AGEphoneProfile.isThirdPartyInterfaceSpecifiedInManifest())
        {
            // Create intent filter and bind it to the interface instance
            IntentFilter intentFilter = new IntentFilter();

            // region Add actions

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_STARTUP);
            intentFilter.addAction(ACTION_STARTUP);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_SHUTDOWN);
            intentFilter.addAction(ACTION_SHUTDOWN);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_EXIT);
            intentFilter.addAction(ACTION_EXIT);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_RESTART);
            intentFilter.addAction(ACTION_RESTART);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_GET_READY_STATE);
            intentFilter.addAction(ACTION_GET_READY_STATE);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_GET_OVERALL_CALL_STATE);
            intentFilter.addAction(ACTION_GET_OVERALL_CALL_STATE);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_SETTINGS_UPDATE);
            intentFilter.addAction(ACTION_SETTINGS_UPDATE);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_REMOVE_CURRENT_ACCOUNT);
            intentFilter.addAction(ACTION_REMOVE_CURRENT_ACCOUNT);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_ADD_CURRENT_ACCOUNT);
            intentFilter.addAction(ACTION_ADD_CURRENT_ACCOUNT);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_CALL_DIAL);
            intentFilter.addAction(ACTION_CALL_DIAL);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_CALL_HANGUP);
            intentFilter.addAction(ACTION_CALL_HANGUP);

            ManagedLog.i(LOG_TAG, "registering action: %s", ACTION_CALL_HANGUP_ALL);
            intentFilter.addAction(ACTION_CALL_HANGUP_ALL);

            // endregion

            // Set third party interface to receive intent first (default: 0)
            intentFilter.setPriority(1);

            // Register receiver protected by the command access permission
            sipService.registerReceiver(instance = new ThirdPartyInterface(), intentFilter, PERMISSION_COMMAND_ACCESS, null);
        }

        // endregion

        // Register the third party interface as a custom service event handler
        sipService.addCustomEventHandler(instance);
    }

    /**
     * This mirrors prepareThirdPartyInterface. A call without a prior prepare only logs and
     * returns, without sending the destroyed event.
     */
    public static void disposeThirdPartyInterface(SipService sipService)
    {
        // Dispose application third party interface

        ManagedLog.v(LOG_TAG, "Disposing ThirdPartyInterface...");

        // Check if an instance is available
        if (ThirdPartyInterface.instance == null)
        {
            // Instance is not available

            ManagedLog.w(LOG_TAG, "ThirdPartyInterface was not prepared");

            return;
        }

        // region Dispose intent interface (only if not specified via Manifest)

        if (!AGEphoneProfile.isThirdPartyInterfaceSpecifiedInManifest())
        {
            // Dispose receiver of intents
            sipService.unregisterReceiver(ThirdPartyInterface.instance);
        }

        // endregion

        // Unregister the third party interface as a custom service event handler
        sipService.removeCustomEventHandler(ThirdPartyInterface.instance);

        // Send intent that the service has been destroyed
        Intent intent = ThirdPartyNotifications.createOnSipServiceDestroyedIntent();

        // Send intent as broadcast
        ManagedLog.v(LOG_TAG, "disposeThirdPartyInterface() [ThirdPartyNotification] SendIntentAction : " + intent.getAction());
        sipService.sendBroadcast(intent);

        // region Dispose instance

        ThirdPartyInterface.instance = null;

        // endregion
    }

    // endregion

    // region Alternate output functions

    /**
     * Prepares that an activity update dialog will be shown.
     */
    public static void prepareActivitySettingUpdateDialog()
    {
        // Setup the in-app message listener which will show the dialog

        final InAppMessagingSystem.InAppMessagingListener messageListener = new InAppMessagingSystem.InAppMessagingListener() {

            // If the activity has not finished startup, the dialog waits for the startup-completed
            // callback, so it is never shown on a half-built UI.
            @Override
            public void onMessage(String type, Bundle data)
            {
                // React to message: determine if activities performed startup initialization
                if (GlobalClassAccess.getMainActivity().hasStartupCompleted())
                {
                    // Display UI immediately
                    ThirdPartyInterface.displayActivitySettingUpdateDialog();
                }
                else
                {
                    // Request settings dialog after startup is finished
                    GlobalClassAccess.getMainActivity().addStartupCompletedCallback(new AGEphone.StartupCompletedCallback() {

                        @Override
                        public void onActivityStartupCompleted(AGEphone activity)
                        {
                            ThirdPartyInterface.displayActivitySettingUpdateDialog();
                        }
                    });
                }
            }
        };

        // Registration is keyed by IDENTIFIER_THIRD_PARTY_INTERFACE_UPDATED_SETTINGS, the type
        // sent by onCommandSettingsUpdate when a notice was requested.
        InAppMessagingSystem.registerListener(IDENTIFIER_THIRD_PARTY_INTERFACE_UPDATED_SETTINGS, messageListener);
    }

    /**
     * The settings view is reloaded before the dialog so that the user sees the written values. A
     * missing base view is recorded as a known bug, and the dialog is still shown.
     */
    private static void displayActivitySettingUpdateDialog()
    {
        // Reload settings UI
        FragmentSettings.SettingsViewInterface settingsFragment = UserInterface.getSettingsView();
        if (settingsFragment != null && settingsFragment.isValid())
        {
            // Get settings view object
            SettingsBaseView settingsBaseView = settingsFragment.getSettingsBaseView();

            if (settingsBaseView != null)
            {
                // Perform reload
                settingsBaseView.onViewOpen();
            }
            else
            {
                ErrorManager.handleKnownError(
                            ErrorManager.KnownIssueType.NO_SETTINGS_VIEW,
                            ErrorManager.ErrorEventType.BUG,
                            LOG_TAG,
                            "No settings base view");
            }
        }

        // If the settings tab is already shown, show a plain dialog
        // Otherwise, show a dialog with the option to open the settings
        if (UserInterface.getCurrentTabType() == CustomTabHost.TabType.SETTINGS)
        {
            // Show dialog box for settings being reloaded
            DialogManager.showMessageBox(
                    StringFormatter.getString(R.string.third_party_interface_settings_updated_dialog_title),
                    StringFormatter.getString(R.string.third_party_interface_settings_updated_dialog_message)
            );
        }
        else
        {
            // Show dialog box for settings being reloaded with option to open settings
            DialogManager.showMessageBox(
                    StringFormatter.getString(R.string.third_party_interface_settings_updated_dialog_title),
                    StringFormatter.getString(R.string.third_party_interface_settings_updated_dialog_message),
                    StringFormatter.getString(R.string.third_party_interface_settings_updated_dialog_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    },
                    StringFormatter.getString(R.string.third_party_interface_settings_updated_dialog_open_settings),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Trace interaction entry
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Third party setting update, switching to settings");

                            // Show settings view
                            UserInterface.openView(CustomTabHost.TabType.SETTINGS);

                            // Trace interaction exit
                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    }
            );
        }
    }

    /**
     * Only placed, incoming, established and disconnected call events are turned into CALL_INFO
     * broadcasts. All events are passed on to further handlers.
     */
    @Override
    public boolean handleServiceEvent(ServiceEventIntent eventIntent)
    {
        // Only the more significant call events are reported

        // Event specific logic
        switch (eventIntent.getEventType())
        {
            case EVENT_ON_CALL_OUTGOING_PLACED:
            case EVENT_ON_CALL_INCOMING:
            case EVENT_ON_CALL_ESTABLISHED:
            case EVENT_ON_CALL_DISCONNECTED:
            {
                // Event applies to some state of a call, send information
                boolean notificationSent = false;

                // Retrieve sip service and ensure it is available
                GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();
                if (sipService.isValid())
                {
                    // Retrieve current call info (one call) and send it
                    int callId = MessagingSystem.getCallId(eventIntent);
                    CallStatus callStatus = sipService.getCurrentSipStatus().getCallStatus();
                    CallDataProvider callData = callStatus.getData(callId);
                    if (callData != null && callData.isValid())
                    {
                        // Call with specified id is available

                        // Create info intent
                        Intent infoIntent = ThirdPartyNotifications.createCallInfoIntentOrNull(callData);
                        if (infoIntent != null)
                        {
                            // Intent creation succeeded; send it

                            // Log the sending
                            ManagedLog.logIntent(LOG_TAG, "Sending call info intent", infoIntent);

                            // Send call info intent
                            // Note: this broadcast is protected
                            sipService.getService().sendBroadcast(infoIntent, ThirdPartyInterface.PERMISSION_EVENT_ACCESS);

                            notificationSent = true;
                        }
                    }
                }

                if (!notificationSent)
                {
                    // Notification could not be sent
                    ManagedLog.w(LOG_TAG, "Could not send call info intent (%s)", eventIntent.getEventType().toString());
                }

                break;
            }
            default:
                // Other events are not reported

                break;
        }

        // Allow other handlers to continue
        return false;
    }

    // endregion

    // endregion

    // region Subclasses

    /** Helperclass for performing pathcount-to-sublist mapping in an array-safe way. */
    private static class ListPathData
    {
        /** The Basicpath of the list node. */
        private BasicPath listNodePath = null;

        /**
         * The basicpath of the list count item.
         * Optional in case that setting does not exist; not contained in hashcode or equality evaluation.
         */
        private BasicPath listCountPath = null;

        /** The list count as specified by the list count path. */
        private int listCount = 0;

        /** The indices of the listnode path. */
        private PathIndices pathIndices = null;

        /**
         * This is a content-only key: listCountPath stays null and listCount 0. The coverage check
         * treats a surviving key of this form as a list whose count is missing.
         */
        public ListPathData(BasicPath listPath, PathIndices pathIndices)
        {
            Objects.requireNonNull(listPath);
            Objects.requireNonNull(pathIndices);

            this.listNodePath = listPath;
            this.pathIndices = pathIndices;
        }

        /**
         * This is a key built from a count setting. The count value comes from the parsed setting
         * string.
         */
        public ListPathData(BasicPath listPath, BasicPath listCountPath, int listCount, PathIndices pathIndices)
        {
            Objects.requireNonNull(listPath);
            Objects.requireNonNull(listCountPath);
            Objects.requireNonNull(pathIndices);

            this.listNodePath = listPath;
            this.listCountPath = listCountPath;
            this.listCount = listCount;
            this.pathIndices = pathIndices;
        }

        /**
         * listCountPath and listCount are left out, so a key created from content and one created
         * from the count for the same list and prefix fall into the same bucket.
         */
        @Override
        public int hashCode()
        {
            // List paths and integer array have a valid hashcode function; just combine them together
            return this.listNodePath.hashCode() + pathIndices.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            // Comparison with a BasicPath is accepted as well as with another ListPathData. The
            // latter also compares the used index prefix.
            boolean returnValue = false;

            if (obj != null)
            {
                if (obj instanceof BasicPath)
                {
                    BasicPath listPathObject = (BasicPath) obj;
                    returnValue = this.listNodePath.equals(listPathObject);
                }
                else if (obj instanceof ListPathData)
                {
                    ListPathData listPathEntryObject = (ListPathData) obj;

                    // The list node path and the used index prefix are compared
                    returnValue = this.listNodePath.equals(listPathEntryObject.listNodePath)
                            && Arrays.equals(this.pathIndices.createNewIndexArray(), listPathEntryObject.pathIndices.createNewIndexArray());
                }
            }

            return returnValue;
        }

        @Override
        public String toString()
        {
            return listNodePath.getPathAsString();
        }
    }

    /** Helperclass for array comparison for use as a key in a mapping. */
    private static class PathIndices
    {
        private int[] indices;

        private int usedLength;

        public PathIndices(int[] indices)
        {
            Objects.requireNonNull(indices);

            this.indices = indices;
            this.usedLength = indices.length;
        }

        /**
         * Only the first usedLength elements take part in hashing, equality and copying. The array
         * is stored as given, not copied, so several keys can share one backing array with
         * different lengths.
         */
        public PathIndices(int[] indices, int usedLength)
        {
            Objects.requireNonNull(indices);
            if (indices.length < usedLength)
            {
                throw new InvalidParameterException();
            }

            this.indices = indices;
            this.usedLength = usedLength;
        }

        /**
         * This is the same formula as Arrays.hashCode, applied to the used prefix only. Example
         * for [2, 5]: usedLength 0 gives 1, usedLength 1 gives 31 * 1 + 2 = 33, usedLength 2 gives
         * 31 * 33 + 5 = 1028.
         */
        @Override
        public int hashCode()
        {
            int hashCode = 1;
            for (int index = 0; index < usedLength; index++)
            {
                hashCode = 31 * hashCode + indices[index];
            }

            return hashCode;
        }

        /**
         * Elements past usedLength are ignored, so keys with different backing arrays but equal
         * prefixes compare equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }

            if (obj instanceof PathIndices)
            {
                PathIndices pathIndices = (PathIndices) obj;

                // Avoid comparison of definitely non-equal objects
                if (this.usedLength != pathIndices.usedLength)
                {
                    return false;
                }

                // Compare indices array elementwise
                for (int index = 0; index < this.usedLength - 1; index++)
                {
                    if (this.indices[index] != pathIndices.indices[index])
                    {
                        // Differing element
                        return false;
                    }
                }

                // Compare the last element
                return this.indices[this.usedLength - 1] == pathIndices.indices[this.usedLength - 1];
            }

            return false;
        }

        /**
         * This copies the used prefix only. Example: [2, 5] with usedLength 1 gives [2].
         */
        public int[] createNewIndexArray()
        {
            int[] newIndexArray = new int[this.usedLength];
            for (int listIndex = 0; listIndex < this.usedLength; listIndex++)
            {
                newIndexArray[listIndex] = this.indices[listIndex];
            }

            return newIndexArray;
        }

        /**
         * This returns the prefix plus one more index, for building an entry's indexed path.
         * Example: [2, 5] with usedLength 1 and appended 7 gives [2, 7].
         */
        public int[] createNewIndexSubArray(int appendedValue)
        {
            int[] newIndexArray = new int[this.usedLength + 1];
            for (int listIndex = 0; listIndex < this.usedLength; listIndex++)
            {
                newIndexArray[listIndex] = this.indices[listIndex];
            }

            // Append the additional index
            newIndexArray[this.usedLength] = appendedValue;

            return newIndexArray;
        }
    }

    // endregion
}
