package com.allaza.AGEphone.Messaging;

import android.content.Intent;

import java.security.InvalidParameterException;

/**
 * This class is used to send a command from a service component to the activity component.
 */
public class ActivityCommandIntent extends Intent
{
	// attributes
	protected MessagingTypes.CommandType commandType;


	//! the constructor that creates and initializes the intent instance
	public ActivityCommandIntent(final MessagingTypes.CommandType commandType)
	{
		// The action is derived from the command type. The type is also stored as an extra, so
		// getCommandType(Intent) can recover it from any copy of the intent.
		super(MessagingTypes.commandTypeToActionString(commandType));

		// store the command type
		this.commandType = commandType;

		// add the command type
		this.putExtra("commandType", commandType);

		// add the flag to start this new activity in a new task
		this.addFlags(FLAG_ACTIVITY_NEW_TASK);
	}

	//! the constructor that creates an instance with a passed intent instance
	public ActivityCommandIntent(final Intent intent)
	{
		// Throws InvalidParameterException when the source intent holds no CommandType under
		// "commandType", so wrapping an unrelated intent fails here.
		super(intent);

		// retrieve the command type
		this.commandType = getCommandType(intent);
	}

	//! this function returns the command type stored in the intent
	public MessagingTypes.CommandType getCommandType()
	{
		return this.commandType;
	}


	/////////////////////////////////////////////
	// Static helper functions
	/////////////////////////////////////////////

	//! this function returns true if the intent is a ActivityCommandIntent
	public static boolean isActivityCommandIntent(final Intent intent)
	{
		// check if the intent has the command type extra field
		return intent.hasExtra("commandType");
	}

	//! this function returns the command type stored in the intent
	public static MessagingTypes.CommandType getCommandType(final Intent intent) throws InvalidParameterException
	{
		MessagingTypes.CommandType commandType = null;
		// try to read the command type from the intent
		try
		{
			// A value of another type under the key ends in the same exception as a missing one.
			// isActivityCommandIntent only checks that the key exists, so this can still throw
			// after it returned true.
			commandType = (MessagingTypes.CommandType) intent.getSerializableExtra("commandType");
		}
		catch (ClassCastException ex)
		{
			commandType = null;
		}

		// check if reading was successful
		if (commandType == null)
		{
			throw new InvalidParameterException("The passed intent is no ActivityCommandIntent");
		}

		return commandType;
	}
}
