package com.allaza.agephone.errorassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;

/**
 * Passes error service events to ErrorAssistantManager, but only after the main activity has
 * finished startup.
 */
public class ErrorAssistantReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!ServiceEventIntent.isServiceEventIntent(intent))
		{
			// we handle only service event intents
			return;
		}

		ServiceEventIntent serviceEventIntent = new ServiceEventIntent(intent);

		if (serviceEventIntent.getEventType() != MessagingTypes.EventType.EVENT_ON_ERROR)
		{
			// we are only interested in errors
			return;
		}

		// check if the app has completed the startup process
		if (!GlobalClassAccess.getMainActivity().hasStartupCompleted())
		{
			return;
		}

		// The main activity is passed as the context, which show() uses to inflate the dialog and
		// start ErrorAssistantActivity.
		ErrorAssistantManager.checkErrorAndTakeOverIfApplicable(GlobalClassAccess.getMainActivity().getActivity(), serviceEventIntent);
	}
}
