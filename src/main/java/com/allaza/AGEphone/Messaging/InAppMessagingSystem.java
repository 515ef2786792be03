package com.allaza.AGEphone.Messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Routes named messages between the service and activity processes as explicit broadcasts to the
 * other side's receiver class. receiveMessage dispatches a received intent to every listener
 * registered under its identifier in this process. All state is static, so registrations last
 * until they are unregistered or dispose clears them.
 */
public class InAppMessagingSystem
{
    private static final String LOG_TAG = "InAppMessagingSystem";

    /////////////////////////////////////////////////////////////////////////
    // Defines
    /////////////////////////////////////////////////////////////////////////

    public static final String INTENT_ACTION_MESSAGE = ApplicationBase.getApplicationPackageName() + ".IN_APP_MESSAGE";
    /**
     * Both actions are built from the package name when this class is first loaded, so
     * ApplicationBase must be able to supply the name by then.
     */
    public static final String INTENT_ACTION_MESSAGE_FOR_RESULT = ApplicationBase.getApplicationPackageName() + ".IN_APP_MESSAGE_FOR_RESULT";

    public static final String INTENT_EXTRA_IDENTIFIER = "Identifier";
    public static final String INTENT_EXTRA_DATA = "Data";
    public static final String INTENT_EXTRA_RESULT = "Result";
    public static final String INTENT_EXTRA_CODE_CONDUCTOR = "CodeConductor";

    /**
     * One set per identifier. A listener added twice under the same identifier is held once, and a
     * single unregister call removes it from every identifier.
     */
    private static Map<String, Set<InAppMessagingListener>> listeners = new HashMap<String, Set<InAppMessagingListener>>();
    private static Map<String, Set<InAppMessagingForResultListener>> forResultListeners = new HashMap<String, Set<InAppMessagingForResultListener>>();


    /////////////////////////////////////////////////////////////////////////
    // Interfaces
    /////////////////////////////////////////////////////////////////////////

    public interface InAppMessagingListener
    {
        void onMessage(final String identifier, final Bundle data);
    }

    public interface InAppMessagingForResultListener
    {
        /**
         * All listeners for an identifier write into the same result bundle, so a later listener
         * overwrites keys set by an earlier one.
         */
        void onMessage(final String identifier, final Bundle data, Bundle result);
    }

    public interface InAppMessageResultReceiver
    {
        /**
         * success is true only when the receiving side found at least one for-result listener for
         * the identifier.
         */
        void handleInAppMessageResult(boolean success, Bundle result);
    }


    /////////////////////////////////////////////////////////////////////////
    // Initialization and destruction
    /////////////////////////////////////////////////////////////////////////

    //! this function should be called to initialize this class
    public static void initialize()
    {
    }

    //! this function is called to unregister all listeners
    public static void dispose()
    {
        // Both the plain and the for-result listener maps are checked and cleared here. Leftover
        // listeners are logged one by one and then reported as a warning.
        if (false == listeners.isEmpty())
        {
            for (String identifier : listeners.keySet())
            {
                ManagedLog.d(InAppMessagingSystem.LOG_TAG, "Listeners for identifier: %s", identifier);
                Set<InAppMessagingListener> identifierListeners = listeners.get(identifier);
                for (InAppMessagingListener listener : identifierListeners)
                {
                    ManagedLog.d(InAppMessagingSystem.LOG_TAG, "  Listener still registered: %s", String.valueOf(listener));
                }
            }

            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, InAppMessagingSystem.LOG_TAG, "There are still listeners registered!");

            listeners.clear();
        }

        if (false == forResultListeners.isEmpty())
        {
            for (String identifier : forResultListeners.keySet())
            {
                ManagedLog.d(InAppMessagingSystem.LOG_TAG, "For-result listeners for identifier: %s", identifier);
                Set<InAppMessagingForResultListener> forResultIdentifierListeners = forResultListeners.get(identifier);
                for (InAppMessagingForResultListener listener : forResultIdentifierListeners)
                {
                    ManagedLog.d(InAppMessagingSystem.LOG_TAG, "  For-result listener still registered: %s", String.valueOf(listener));
                }
            }

            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, InAppMessagingSystem.LOG_TAG, "There are still for-result listeners registered!");

            forResultListeners.clear();
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    // Receiver management
    /////////////////////////////////////////////////////////////////////////

    //! this function is used to add an listener for a specific message id
    public static void registerListener(final String identifier, final InAppMessagingListener listener)
    {
        // retrieve the listener list for the identifier
        Set<InAppMessagingListener> identifierListeners = listeners.get(identifier);
        // The set for an identifier is created on first registration, and unregisterListener drops
        // it again once it becomes empty.
        if (null == identifierListeners)
        {
            // no listeners have currently been registered for the identifier -> create one
            identifierListeners = new HashSet<InAppMessagingListener>();

            // add the set to the listener map
            listeners.put(identifier, identifierListeners);
        }

        // add the listener to the set
        identifierListeners.add(listener);
    }

    //! this function is used to add an listener for a specific message id requiring results
    public static void registerListener(final String identifier, final InAppMessagingForResultListener listener)
    {
        // retrieve the listener list for the identifier
        Set<InAppMessagingForResultListener> forResultIdentifierListeners = forResultListeners.get(identifier);
        if (null == forResultIdentifierListeners)
        {
            // no listeners have currently been registered for the identifier -> create one
            forResultIdentifierListeners = new HashSet<InAppMessagingForResultListener>();

            // add the set to the listener map
            forResultListeners.put(identifier, forResultIdentifierListeners);
        }

        // add the listener to the set
        forResultIdentifierListeners.add(listener);
    }

    //! this function is used to remove a listener from all registered message identifiers
    public static void unregisterListener(InAppMessagingListener listener)
    {
        // retrieve all identifiers that do not have a listener registered anymore
        Set<String> obsoleteIdentifiers = new HashSet<String>();

        // iterate through all listeners
        for (Map.Entry<String, Set<InAppMessagingListener>> entry : listeners.entrySet())
        {
            // remove the listener from the identifier set
            entry.getValue().remove(listener);

            // check if the set is now empty
            if (entry.getValue().isEmpty())
            {
                // Empty identifiers are only collected here and removed after the loop, because
                // removing map entries while iterating entrySet throws
                // ConcurrentModificationException.
                obsoleteIdentifiers.add(entry.getKey());
            }
        }

        // remove all identifiers that do not have a listener registered anymore
        for (String identifier : obsoleteIdentifiers)
        {
            listeners.remove(identifier);
        }
    }

    //! this function is used to remove a forResult listener from all registered message identifiers
    public static void unregisterListener(InAppMessagingForResultListener listener)
    {
        // retrieve all identifiers that do not have a listener registered anymore
        Set<String> obsoleteIdentifiers = new HashSet<String>();

        // iterate through all listeners
        for (Map.Entry<String, Set<InAppMessagingForResultListener>> entry : forResultListeners.entrySet())
        {
            // remove the listener from the identifier set
            entry.getValue().remove(listener);

            // check if the set is now empty
            if (entry.getValue().isEmpty())
            {
                // Same two-pass removal as for plain listeners.
                obsoleteIdentifiers.add(entry.getKey());
            }
        }

        // remove all identifiers that do not have a listener registered anymore
        for (String identifier : obsoleteIdentifiers)
        {
            forResultListeners.remove(identifier);
        }
    }
    
    ////////////////////////////////////////////////////////////////
    // Message sender
    ////////////////////////////////////////////////////////////////

    //! send message from service to activity
    public static void sendMessageToActivity(String identifier, Bundle data)
    {
        // check the current process type
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            // the destination can not be the same side
            throw new RuntimeException();
        }

        // send the message
        sendMessage(identifier, data, ApplicationBase.getActivityBroadcastReceiverClassName());
    }

    //! send message from activity to service
    public static void sendMessageToService(String identifier, Bundle data)
    {
        // check the current process type
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE)
        {
            // the destination can not be the same side
            throw new RuntimeException();
        }

        // send the message
        sendMessage(identifier, data, ApplicationBase.getServiceBroadcastReceiverClassName());
    }

    //! send message from service to activity
    public static void sendMessageToActivityForResult(String identifier, Bundle data, InAppMessageResultReceiver resultReceiver)
    {
        // check the current process type
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            // the destination can not be the same side
            throw new RuntimeException();
        }

        // send the message
        sendMessageForResult(identifier, data, resultReceiver, ApplicationBase.getActivityBroadcastReceiverClassName());
    }

    //! send message from activity to service
    public static void sendMessageToServiceForResult(String identifier, Bundle data, InAppMessageResultReceiver resultReceiver)
    {
        // check the current process type
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE)
        {
            // the destination can not be the same side
            throw new RuntimeException();
        }

        // send the message
        sendMessageForResult(identifier, data, resultReceiver, ApplicationBase.getServiceBroadcastReceiverClassName());
    }

    /**
     * Picks the direction from the current process: the service side sends to the activity side,
     * and the activity side sends to the service side. Any other process type throws.
     */
    public static void sendMessage(String identifier, Bundle data)
    {
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE)
        {
            sendMessageToActivity(identifier, data);
        }
        else if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            sendMessageToService(identifier, data);
        }
        else
        {
            throw new RuntimeException();
        }
    }

    /**
     * Same direction rule as sendMessage. resultReceiver is called back in this process once the
     * other side has answered, or when nobody set a result.
     */
    public static void sendMessageForResult(String identifier, Bundle data, InAppMessageResultReceiver resultReceiver)
    {
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE)
        {
            sendMessageToActivityForResult(identifier, data, resultReceiver);
        }
        else if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            sendMessageToServiceForResult(identifier, data, resultReceiver);
        }
        else
        {
            throw new RuntimeException();
        }
    }

    /**
     * The explicit class name in this package limits delivery to that one receiver class.
     */
    private static void sendMessage(String identifier, Bundle data, String targetClassName)
    {
        Context context = ApplicationBase.getContext();

        // log the sending of the message
        ManagedLog.v(InAppMessagingSystem.LOG_TAG, "send message: %s", identifier);

        // create the intent
        Intent sendIntent = new Intent();
        // The action tells receiveMessage to treat this as a plain message that expects no result.
        sendIntent.setAction(INTENT_ACTION_MESSAGE);
        sendIntent.putExtra(INTENT_EXTRA_IDENTIFIER, identifier);
        sendIntent.putExtra(INTENT_EXTRA_DATA, data);

        // set the target class name
        sendIntent.setClassName(context.getPackageName(), targetClassName);

        // send the broadcast
        context.sendBroadcast(sendIntent);
    }

    /**
     * Sent as an ordered broadcast so the receiving side can set a code and a result bundle, which
     * the anonymous receiver below reads last. The initial code NO_RECEIVER stays when nobody sets
     * a result, and data is also passed as the initial result extras.
     */
    private static void sendMessageForResult(final String identifier, Bundle data, final InAppMessageResultReceiver resultReceiver, String targetClassName)
    {
        Context context = ApplicationBase.getContext();

        // log the sending of the message
        ManagedLog.v(InAppMessagingSystem.LOG_TAG, "send message for result: %s", identifier);

        // create the intent
        Intent sendIntent = new Intent();
        sendIntent.setAction(INTENT_ACTION_MESSAGE_FOR_RESULT);
        sendIntent.putExtra(INTENT_EXTRA_IDENTIFIER, identifier);
        sendIntent.putExtra(INTENT_EXTRA_DATA, data);

        // set the target class name
        sendIntent.setClassName(context.getPackageName(), targetClassName);

        // send the intent using the messaging system
        MessagingSystem.sendOrderedBroadcastWithReceiverPermission(sendIntent, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Codes missing from the mapping, for example ones set by some other receiver,
                // become UNKNOWN and count as failure.
                ResultCode resultCode = ResultCode.codeMapping.get(getResultCode());
                if (resultCode == null) resultCode = ResultCode.UNKNOWN;

                boolean success = (resultCode == ResultCode.SUCCESS);
                Timber.i("Received result for message \"%s\": %s", identifier, resultCode);
                // With NO_LISTENER this is null. With NO_RECEIVER it still holds the sent data
                // given as initial extras. With SUCCESS it is the bundle the listeners filled.
                Bundle result = getResultExtras(false);

                // Runs on the main thread because no handler is passed; resultReceiver must not be
                // null.
                resultReceiver.handleInAppMessageResult(success, result);
            }
        }, null, ResultCode.NO_RECEIVER.code, null, data);
    }


    ///////////////////////////////////////////////////////////
    // Receiver
    ///////////////////////////////////////////////////////////

    //! this function is used to determine if the passed intent is an in app message
    public static boolean isInAppMessage(Intent intent)
    {
        if (InAppMessagingSystem.INTENT_ACTION_MESSAGE.equals(intent.getAction()))
        {
            return true;
        }
        else if (InAppMessagingSystem.INTENT_ACTION_MESSAGE_FOR_RESULT.equals(intent.getAction()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //! this function is called to receive and handle the passed in app message
    public static void receiveMessage(Intent intent, BroadcastReceiver broadcastReceiver)
    {
        // log the received intent
        ManagedLog.i(InAppMessagingSystem.LOG_TAG, "Received message: %s", intent.getAction());

        // dispatch the intent
        if (InAppMessagingSystem.INTENT_ACTION_MESSAGE.equals(intent.getAction()))
        {
            // Intents with neither action are only logged and otherwise ignored.
            handleStandardMessage(intent);
        }
        else if (InAppMessagingSystem.INTENT_ACTION_MESSAGE_FOR_RESULT.equals(intent.getAction()))
        {
            handleMessageForResult(intent, broadcastReceiver);
        }
    }

    private static void handleStandardMessage(Intent intent)
    {
        // read the identifier and data from the received intent
        String identifier = intent.getStringExtra(InAppMessagingSystem.INTENT_EXTRA_IDENTIFIER);
        // data is null when the sender passed null, and listeners must accept that.
        Bundle data = intent.getBundleExtra(InAppMessagingSystem.INTENT_EXTRA_DATA);

        // check that the message contains an identifier
        if (identifier == null)
        {
            // A missing identifier throws out of the calling receiver's onReceive.
            throw new RuntimeException();
        }

        ManagedLog.v(InAppMessagingSystem.LOG_TAG, "received message: %s", identifier);
        // retrieve the listeners for the message identifier
        Set<InAppMessagingListener> identifierListeners = listeners.get(identifier);
        if (identifierListeners != null)
        {
            for (InAppMessagingListener listener : identifierListeners)
            {
                // Listeners run in no defined order. A listener must not register or unregister
                // under this identifier from inside onMessage, because this set is being iterated.
                listener.onMessage(identifier, data);
            }
        }
        else
        {
            ManagedLog.w(InAppMessagingSystem.LOG_TAG, "no component registered to handle the message");
        }
    }

    private static void handleMessageForResult(Intent intent, BroadcastReceiver broadcastReceiver)
    {
        // read the identifier and data from the received intent
        String identifier = intent.getStringExtra(InAppMessagingSystem.INTENT_EXTRA_IDENTIFIER);
        Bundle data = intent.getBundleExtra(InAppMessagingSystem.INTENT_EXTRA_DATA);

        // check that the message contains an identifier
        if (identifier == null)
        {
            throw new RuntimeException();
        }

        ResultCode resultCode;
        Bundle results = null;

        ManagedLog.v(InAppMessagingSystem.LOG_TAG, "received message requiring a result: %s", identifier);
        // retrieve the listeners for the message identifier
        Set<InAppMessagingForResultListener> forResultIdentifierListeners = forResultListeners.get(identifier);
        if (forResultIdentifierListeners != null)
        {
            // One bundle is shared by all listeners. It is created even if they write nothing, so
            // SUCCESS always comes with a non-null result.
            results = new Bundle();
            for (InAppMessagingForResultListener listener : forResultIdentifierListeners)
            {
                listener.onMessage(identifier, data, results);
            }
            resultCode = ResultCode.SUCCESS;
        }
        else
        {
            ManagedLog.w(InAppMessagingSystem.LOG_TAG, "no component registered to handle the message");
            resultCode = ResultCode.NO_LISTENER;
        }

        // The code and extras set here reach the sender's final receiver. With no listener the
        // extras are replaced by null.
        broadcastReceiver.setResult(resultCode.code, null, results);
    }

    /**
     * Result codes exchanged in the ordered broadcast. Codes must stay distinct, since codeMapping
     * is keyed by code and a duplicate would replace the earlier constant.
     */
    private enum ResultCode
    {
        NO_RECEIVER(-1),
        NO_LISTENER(-3),
        UNKNOWN(-4),
        SUCCESS(1);

        /**
         * Filled in the static block, which runs after all constants exist; the enum constructor
         * cannot reach this map.
         */
        private static Map<Integer, ResultCode> codeMapping = new HashMap<Integer, ResultCode>();

        static
        {
            for (ResultCode resultCode : ResultCode.values())
            {
                codeMapping.put(resultCode.code, resultCode);
            }
        }

        private int code;

        ResultCode(int code)
        {
            this.code = code;
        }
    }
}
