package com.allaza.AGEphone.Messaging;

import android.content.Intent;

import java.security.InvalidParameterException;

/**
 * This class is used to send an event from the service component to the activities component.
 */
public class ServiceEventIntent extends Intent
{
	// attributes
	protected MessagingTypes.EventType eventType;

	/////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////

	//! the constructor that creates and initializes the intent instance
	public ServiceEventIntent(final MessagingTypes.EventType eventType)
	{
		// The event type is kept both in the action and as the "eventType" extra. The extra is
		// what isServiceEventIntent and getEventType read.
		super(MessagingTypes.eventTypeToActionString(eventType));

		// store the event type
		this.eventType = eventType;

		// add the event type
		this.putExtra("eventType", eventType);

		// add the flag to start this new activity in a new task
		this.addFlags(FLAG_ACTIVITY_NEW_TASK);
	}

	//! the constructor that creates an instance with a passed intent instance
	public ServiceEventIntent(final Intent intent)
	{
		// Throws InvalidParameterException when the source intent has no EventType under
		// "eventType", so wrapping an unrelated intent fails here.
		super(intent);

		// retrieve the event type
		this.eventType = getEventType(intent);
	}


	/////////////////////////////////////////////
	// Getter functions
	/////////////////////////////////////////////

	//! this function returns the event type stored in the intent
	public MessagingTypes.EventType getEventType()
	{
		return this.eventType;
	}

	//! this function returns the event group of the stored event type
	public MessagingTypes.EventGroup getEventGroup()
	{
		// Returns null when the mapping has no entry for this event type.
		return MessagingTypes.mappingEventTypeToEventGroup.get(this.eventType);
	}

	//! this function returns the event category of the stored event type
	public MessagingTypes.EventCategory getEventCategory()
	{
		// Likewise null when this event type has no category entry.
		return MessagingTypes.mappingEventTypeToEventCategory.get(this.eventType);
	}
	

	/////////////////////////////////////////////
	// Static helper functions
	/////////////////////////////////////////////

	//! this function is used to determine if an intent is a ServiceEventIntent
	public static boolean isServiceEventIntent(final Intent intent)
	{
		// check if the intent has the event type extra field
		return intent.hasExtra("eventType");
	}

	//! this function returns the event type stored in the intent
	public static MessagingTypes.EventType getEventType(final Intent intent) throws InvalidParameterException
	{
		MessagingTypes.EventType eventType = null;
		// try to read the event type from the intent
		try
		{
			// Another type under the key ends in the same exception as a missing value.
			// isServiceEventIntent checks only the key, so this can still throw after it returned
			// true.
			eventType = (MessagingTypes.EventType) intent.getSerializableExtra("eventType");
		}
		catch (ClassCastException ex)
		{
			eventType = null;
		}

		// check if reading was successful
		if (eventType == null)
		{
			throw new InvalidParameterException("The passed intent is no ServiceEventIntent");
		}

		return eventType;
	}
}
