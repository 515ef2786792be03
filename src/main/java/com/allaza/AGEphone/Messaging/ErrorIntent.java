/*
 * Builds the error event intent that the service side sends to activities: each constructor first
 * chains into the event intent base for the error event type, then stores the error details as
 * intent extras. The log-level overloads turn the enum into an int and delegate to the int-based
 * constructors, and omitting hideFromUser means false. The detail-based constructors add the
 * detail's string form and leave all three messages empty. Static helpers read or change the
 * hideFromUser flag on any intent.
 */
package com.allaza.AGEphone.Messaging;

import android.content.Intent;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;

public class ErrorIntent extends ServiceEventIntent
{
	public ErrorIntent(final int statusCode, final ManagedLog.LogLevel logLevel, final ErrorManager.ErrorType errorType, final String notificationMessage, final String popupMessage, final String logMessage)
	{
		// This overload converts the level with the enum's toInt, not its ordinal.
		this(statusCode, logLevel.toInt(), errorType, notificationMessage, popupMessage, logMessage, false);
	}

	public ErrorIntent(final int statusCode, final ManagedLog.LogLevel logLevel, final ErrorManager.ErrorType errorType, final String notificationMessage, final String popupMessage, final String logMessage, boolean hideFromUser)
	{
		// This overload passes the level's enum ordinal as the int log level.
		this(statusCode, logLevel.ordinal(), errorType, notificationMessage, popupMessage, logMessage, hideFromUser);
	}

	public ErrorIntent(final int statusCode, final int logLevel, final ErrorManager.ErrorType errorType, final String notificationMessage, final String popupMessage, final String logMessage)
	{
		this(statusCode, logLevel, errorType, notificationMessage, popupMessage, logMessage, false);
	}

	public ErrorIntent(final int statusCode, final int logLevel, final ErrorManager.ErrorType errorType, final String notificationMessage, final String popupMessage, final String logMessage, boolean hideFromUser)
	{
		// The base constructor sets the error action, the eventType extra and
		// FLAG_ACTIVITY_NEW_TASK.
		super(MessagingTypes.EventType.EVENT_ON_ERROR);

		// add the data as extra fields
		this.putExtra("statusCode", statusCode);
		this.putExtra("logLevel", logLevel);
		// The error type travels as an int, so receivers must map it back to the enum.
		this.putExtra("errorType", ErrorManager.ErrorType.toInt(errorType));
		this.putExtra("notificationMessage", notificationMessage);
		this.putExtra("popupMessage", popupMessage);
		this.putExtra("logMessage", logMessage);
		this.putExtra("hideFromUser", hideFromUser);
	}

	public ErrorIntent(final ErrorManager.ErrorTypeDetail errorTypeDetail, final int statusCode, final int logLevel, final ErrorManager.ErrorType errorType)
	{
		this(errorTypeDetail, statusCode, logLevel, errorType, false);
	}

	public ErrorIntent(final ErrorManager.ErrorTypeDetail errorTypeDetail, final int statusCode, final int logLevel, final ErrorManager.ErrorType errorType, boolean hideFromUser)
	{
		super(MessagingTypes.EventType.EVENT_ON_ERROR);

		// transfer the error type detail information, the messages stay empty
		this.putExtra("errorTypeDetail", errorTypeDetail.toString());

		this.putExtra("statusCode", statusCode);
		this.putExtra("logLevel",logLevel);
		this.putExtra("errorType",ErrorManager.ErrorType.toInt(errorType));
		// Storing empty strings means getStringExtra returns "" here instead of null.
		this.putExtra("notificationMessage", "");
		this.putExtra("popupMessage", "");
		this.putExtra("logMessage", "");
		this.putExtra("hideFromUser", hideFromUser);
	}

	public static void setHideFromUser(final Intent intent, boolean hideFromUser)
	{
		intent.putExtra("hideFromUser", hideFromUser);
	}

	public static boolean getHideFromUser(final Intent intent)
	{
		// Defaults to false, so an intent lacking the extra counts as shown to the user.
		return intent.getBooleanExtra("hideFromUser", false);
	}
}
