package com.allaza.AGEphone.Messaging;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.allaza.AGEphone.ApplicationBase;

import java.security.InvalidParameterException;

/**
 * Shared helpers: action strings prefixed with the package name, readers that turn a missing extra
 * into InvalidParameterException, and broadcasts limited to receivers holding RECEIVER_ACCESS.
 */
public class MessagingSystem
{
/////////////////////////////////////////////
// Defines
/////////////////////////////////////////////
    public static final String PERMISSION_SERVICE_PROCESS_ACCESS = ApplicationBase.getApplicationPackageName() + ".SERVICE_ACCESS";
    public static final String PERMISSION_ACTIVITY_PROCESS_ACCESS = ApplicationBase.getApplicationPackageName() + ".ACTIVITY_ACCESS";
    /**
     * Broadcasts sent by the helpers below only reach receivers that hold this permission.
     */
    public static final String PERMISSION_RECEIVER_ACCESS = ApplicationBase.getApplicationPackageName() + ".RECEIVER_ACCESS";


/////////////////////////////////////////////
// Static helper functions
/////////////////////////////////////////////
    public static String createIntentActionStringFromAction(final String action)
	{
		// With package "p.q" and action "START", the result is "p.q.START".
		String result = ApplicationBase.getApplicationPackageName();
		result += ".";
		result += action;

		return result;
	}

	//! this function is used to retrieve the action from the passed intent action string
	public static String retrieveActionFromIntentActionString(final String intentActionString) throws InvalidParameterException
	{
		try
		{
			// Inverse of createIntentActionStringFromAction: it drops the package length plus one
			// for the dot, so "p.q.START" gives "START". The prefix is not compared, so any string
			// long enough returns its tail. A shorter one throws InvalidParameterException.
			return intentActionString.substring(ApplicationBase.getApplicationPackageName().length() + 1);
		}
		catch (IndexOutOfBoundsException ex)
		{
			throw new InvalidParameterException();
		}
	}

	public static int getAccountId(final Intent intent) throws InvalidParameterException
	{
		// -100 marks a missing extra, so a stored value of -100 is rejected the same way. The
		// other int readers and getFloat use the same marker.
		final int result = intent.getIntExtra("accountId", MessagingTypes.INVALID_INT);

        // check if the account id was contained inside the intent
		if (result == MessagingTypes.INVALID_INT)
		{
			throw new InvalidParameterException("Could not retrieve account id from intent");
		}

		return result;
	}

	public static int getCallId(final Intent intent) throws InvalidParameterException
	{
		final int result = intent.getIntExtra("callId", MessagingTypes.INVALID_INT);

		// check if the call id was contained inside the intent
		if (result == MessagingTypes.INVALID_INT)
		{
			throw new InvalidParameterException("Could not retrieve call id from intent");
		}

		return result;
	}

	//! this function is used to retrieve the conference id
	public static int getConferenceId(final Intent intent) throws InvalidParameterException
	{
		final int result = intent.getIntExtra("conferenceId", MessagingTypes.INVALID_INT);

		// check if the conference id was contained inside the intent
		if (result == MessagingTypes.INVALID_INT)
		{
			throw new InvalidParameterException("Could not retrieve conferenceId id from intent");
		}

		return result;
	}

	public static int getStatusCode(final Intent intent) throws InvalidParameterException
	{
		final int result = intent.getIntExtra("statusCode", MessagingTypes.INVALID_INT);

        // check if the status code was contained inside the intent
        if (result == MessagingTypes.INVALID_INT)
        {
            throw new InvalidParameterException("Could not retrieve status code from intent");
        }

		return result;
	}

	public static String getReferenceIdentifier(final Intent intent) throws InvalidParameterException
	{
        final String result = intent.getStringExtra("referenceIdentifier");

        // check if the reference identifier was contained inside the intent
		if (result == null)
		{
			throw new InvalidParameterException("Could not retrieve reference identifier from intent");
		}

		return result;
	}

	//! this function retrieves the slot id for a parked call
	public static String getParkSlotId(final Intent intent) throws InvalidParameterException
	{
		// Throws like getString when the slot id is missing.
		return getString(intent, "parkSlotId");
	}

	//! this function is used to determine if the hold flag has been set
	public static boolean getIsHold(final Intent intent) throws InvalidParameterException
	{
		// A missing flag reads as false, and this never throws despite the declaration.
		return intent.getBooleanExtra("isHold", false);
	}

	//! this function is used to determine if the recording flag has been set
	public static boolean getIsRecording(final Intent intent) throws InvalidParameterException
	{
		return intent.getBooleanExtra("isRecording", false);
	}

	//! this function is used to determine if the "isStreaming" flag has been set.
	public static boolean getIsStreaming(final Intent intent) throws InvalidParameterException
	{
		return intent.getBooleanExtra("isStreaming", false);
	}

    //! this function returns an integer with the identifier from the intent
    public static int getInt(final Intent intent, final String identifier) throws InvalidParameterException
    {
        final int result = intent.getIntExtra(identifier, MessagingTypes.INVALID_INT);

        // check if the value was contained inside the intent
        if (result == MessagingTypes.INVALID_INT)
        {
            throw new InvalidParameterException(String.format("Could not retrieve integer value for \"%s\" from intent", identifier));
        }

        return result;
    }

    //! this function returns an int array with the identifier from the intent
    public static int[] getIntArray(final Intent intent, final String identifier) throws InvalidParameterException
    {
        // A missing extra and one that is not an int array both read as null and throw.
        final int[] result = intent.getIntArrayExtra(identifier);

        // check if the value was contained inside the intent
        if (result == null)
        {
            throw new InvalidParameterException(String.format("Could not retrieve int array value for \"%s\" from intent", identifier));
        }

        return result;
    }

    //! this function returns a float with the identifier from the intent
    public static float getFloat(final Intent intent, final String identifier) throws InvalidParameterException
    {
        // Exact float comparison, so only a stored -100.0 is confused with a missing value.
        final float result = intent.getFloatExtra(identifier, MessagingTypes.INVALID_FLOAT);

        // check if the value was contained inside the intent
        if (result == MessagingTypes.INVALID_FLOAT)
        {
            throw new InvalidParameterException(String.format("Could not retrieve integer value for \"%s\" from intent", identifier));
        }

        return result;
    }

    //! this function returns an float array with the identifier from the intent
    public static float[] getFloatArray(final Intent intent, final String identifier) throws InvalidParameterException
    {
        final float[] result = intent.getFloatArrayExtra(identifier);

        // check if the value was contained inside the intent
        if (result == null)
        {
            throw new InvalidParameterException(String.format("Could not retrieve int array value for \"%s\" from intent", identifier));
        }

        return result;
    }

    //! this function returns a boolean with the identifier from the intent
    public static boolean getBoolean(final Intent intent, final String identifier) throws InvalidParameterException
    {
        // A boolean has no spare value to mark absence, so presence is checked first. A present
        // extra of another type still reads as false.
        if (intent.hasExtra(identifier) == false)
        {
            throw new InvalidParameterException(String.format("Could not retrieve boolean value for \"%s\" from intent", identifier));
        }

        final boolean result = intent.getBooleanExtra(identifier, false);

        return result;
    }

    //! this function returns a string with the identifier from the intent
    public static String getString(final Intent intent, final String identifier) throws InvalidParameterException
    {
        // A missing extra and a non-string value under the key both read as null and throw.
        final String result = intent.getStringExtra(identifier);

        // check if the value was contained inside the intent
        if (result == null)
        {
            throw new InvalidParameterException(String.format("Could not retrieve string value for \"%s\" from intent", identifier));
        }

        return result;
    }

    //! this function returns an string array with the identifier from the intent
    public static String[] getStringArray(final Intent intent, final String identifier) throws InvalidParameterException
    {
        final String[] result = intent.getStringArrayExtra(identifier);

        // check if the value was contained inside the intent
        if (result == null)
        {
            throw new InvalidParameterException(String.format("Could not retrieve string array value for \"%s\" from intent", identifier));
        }

        return result;
    }

    
	/////////////////////////////////////////////
	// Receiver permission restricted sending
	/////////////////////////////////////////////

	//! this function sends a broadcast with the receiver permission using the application context
	public static void sendBroadcastWithReceiverPermission(final Intent intent)
	{
		// send the intent using the application context
		ApplicationBase.getContext().sendBroadcast(intent, PERMISSION_RECEIVER_ACCESS);
	}

	//! this function sends an ordered broadcast with the receiver permission using the application context
	public static void sendOrderedBroadcastWithReceiverPermission(final Intent intent)
	{
		// send the intent using the application context
		ApplicationBase.getContext().sendOrderedBroadcast(intent, PERMISSION_RECEIVER_ACCESS);
	}

	//! this function sends an ordered broadcast with the receiver permission using the application context
	public static void sendOrderedBroadcastWithReceiverPermission(final Intent intent, final BroadcastReceiver resultReceiver, final Handler scheduler, final int initialCode, final String initialData, final Bundle initialExtras)
	{
		// send the intent using the application context
		ApplicationBase.getContext().sendOrderedBroadcast(intent, PERMISSION_RECEIVER_ACCESS, resultReceiver, scheduler, initialCode, initialData, initialExtras);
	}
}
