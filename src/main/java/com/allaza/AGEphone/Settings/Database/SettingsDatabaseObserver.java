/*
 * Receives the settings-changed broadcast, passes each one to the registered listeners along with
 * a change set number, and then tells the Android backup manager that data changed. Callers
 * construct the observer, call initialize() to register it with the context, add listeners, and
 * call dispose() to unregister it. One lock object guards both the listener list and the counter.
 * The counter goes up by one for each matching broadcast.
 */
package com.allaza.AGEphone.Settings.Database;

import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.LinkedList;
import java.util.List;

public class SettingsDatabaseObserver extends BroadcastReceiver {

	private final static String LOG_TAG = SettingsDatabaseObserver.class.getName(); 
	
	private final BackupManager backupManager;
	
	/**
	 * Accessed only while holding synchronizeObject. Null entries are accepted here and skipped
	 * when listeners are notified.
	 */
	private List<OnSettingsDatabaseChangedListener> listeners = null;
	
	private final Object synchronizeObject;
	
	/**
	 * The change set number the next notification will deliver. It is read and incremented under
	 * the lock.
	 */
	private int changesetId = 0;
	
	private final Context context;
	
	public interface OnSettingsDatabaseChangedListener
	{
		void onSettingsDatabaseChanged(int changesetId);
	}
	
	public SettingsDatabaseObserver(Context context)
	{
		super();
		
		this.listeners = new LinkedList<SettingsDatabaseObserver.OnSettingsDatabaseChangedListener>();
		this.synchronizeObject = new Object();
		
		this.context = context;
		this.backupManager = new BackupManager(this.context);

		// Activity and service processes start their change set ids in separate ranges
		switch (ApplicationBase.getProcessType())
		{
			case ACTIVITY:
				this.changesetId = 0;
				break;
			case SERVICE:
				// Starting at Integer.MIN_VALUE keeps service numbers negative for about 2^31
				// changes, so they stay apart from the activity range that starts at 0.
				this.changesetId = Integer.MIN_VALUE;
				break;
			default:
				// For any other process type the observer logs a warning and keeps 0 as its start.
				// It throws only in debug builds.
				final String errorMessage = "Unexpected process(" + ApplicationBase.getProcessName() + ")";
				ManagedLog.w(LOG_TAG, errorMessage);
				if (AGEphoneProfile.isDebug())
				{
					throw new RuntimeException(errorMessage);
				}
		}
	}
	
	/**
	 * Returns the number the next change will carry, because the counter is incremented only after
	 * all listeners have been called.
	 */
	public int getNextChangesetId()
	{
		return this.changesetId;
	}
	
	/**
	 * No change notifications arrive until this registers the receiver. If the context is null,
	 * the call does nothing.
	 */
	public void initialize()
	{
	   IntentFilter intentFilter = new IntentFilter();
	   intentFilter.addAction(OnSettingsDatabaseChangedIntent.ACTION_ON_SETTINGS_DATABASE_CHANGED);
	   if (this.context != null)
	   {
	   	this.context.registerReceiver(this, intentFilter);
	   }
	}
	
	public void dispose()
	{
		if (this.context != null)
		{
			try
			{
			this.context.unregisterReceiver(this);
			}
			catch (IllegalArgumentException e)
			{
				ManagedLog.e(LOG_TAG, "dispose() Failed to unregisterReceiver. Receiver not registered.");
			}
		}
	}
	
	public void addOnDatabaseChangedListener(OnSettingsDatabaseChangedListener listener)
	{
		synchronized(this.synchronizeObject)
		{
			this.listeners.add(listener);
		}
	}
	
	public void removeOnDatabaseChangedListener(OnSettingsDatabaseChangedListener listener)
	{
		synchronized(this.synchronizeObject)
		{
			this.listeners.remove(listener);
		}

	}

	private void onSettingsDatabaseChanged()
	{
		// Listeners run while the lock is held. They are called from a copy of the list, so a
		// callback may add or remove listeners; such changes take effect from the next change.
		synchronized(this.synchronizeObject)
		{
			ManagedLog.v(LOG_TAG, "[SETTINGS_UPDATED_RESTART] onDatabaseChanged() changesetId = " + this.changesetId);
			
			for(OnSettingsDatabaseChangedListener listener : new LinkedList<OnSettingsDatabaseChangedListener>(this.listeners))
	    	{
	    	    if (listener != null)
	    	    {
	    	    	listener.onSettingsDatabaseChanged(this.changesetId);
	    	    }
	    	}
			
			// Incrementing after the loop means every listener sees the same number for one
			// change. An activity process delivers 0 for its first change and 1 for its second.
			this.changesetId++;
		}
		
		// The backup manager is notified outside the lock, so a slow backup request does not block
		// listener registration.
		this.backupManager.dataChanged();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ManagedLog.v(LOG_TAG, "onReceive() received intent " + intent.getAction());
		
		// Broadcasts with any other action are only logged.
		if (OnSettingsDatabaseChangedIntent.isOnSettingsDatabaseChangedIntent(intent))
		{
			this.onSettingsDatabaseChanged();
		}
	} 

}
