/*
 * Defines the broadcast intent that announces a settings database change. Its action is the
 * application package name plus a fixed suffix. The constructor sets that action, broadcast()
 * sends the intent with receiver permission, and the static check matches received intents by that
 * exact action.
 */
package com.allaza.AGEphone.Settings.Database;

import android.content.Intent;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Messaging.MessagingSystem;

public class OnSettingsDatabaseChangedIntent extends Intent {
	
	public final static String ACTION_ON_SETTINGS_DATABASE_CHANGED = ApplicationBase.getApplicationPackageName() + ".Settings.Database.action.ON_SETTINGS_DATABASE_CHANGED";
	
	public static boolean isOnSettingsDatabaseChangedIntent(Intent intent)
	{
		// compareTo returning 0 means the two strings are exactly equal, so an intent matches only
		// when its action string is identical to this one.
		return ((intent.getAction()).compareTo(ACTION_ON_SETTINGS_DATABASE_CHANGED) == 0);
	}
	
	public OnSettingsDatabaseChangedIntent()
	{
		super();
		
		this.setAction(ACTION_ON_SETTINGS_DATABASE_CHANGED);
	}
	
	public void broadcast()
	{
		MessagingSystem.sendBroadcastWithReceiverPermission(this);
	}
}
