/*
 * Keeps a set of listeners for each mapping key, but never changes that live map directly.
 * addListener and both removeListener forms only record requests in two staging collections.
 * conductPendingChanges then applies them, adds first and removals second. Callers can therefore
 * walk the map from getData while listeners register or unregister, and the change takes effect at
 * the next conductPendingChanges. dispose applies any pending changes before tearing down all
 * three collections.
 */
package com.allaza.AGEphone.Helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GenericMappedChangeListenerCollection<MAPPING_TYPE,LISTENER_TYPE,CHANGE_TYPE>
{
	private static final String LOG_TAG = "GenericMappedChangeListenerCollection";
	
	
	
	// internal class
	
	private class BaseGenericMappedChangeListenerCollection<INNER_MAPPING_TYPE,INNER_LISTENER_TYPE,INNER_CHANGE_TYPE>
	{
		// public members
		
		public Map<INNER_MAPPING_TYPE,Set<INNER_LISTENER_TYPE>> data = new HashMap<INNER_MAPPING_TYPE, Set<INNER_LISTENER_TYPE>>();
		
		
		
		
		// constructor
		
		public BaseGenericMappedChangeListenerCollection()
		{
			
		}
		
		
		
		
		// public methods
		
		public void dispose()
		{
			if(data.size() > 0)
			{
				ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still listeners registered");
				data.clear();
			}
			
			data = null;
		}
		
		/**
		 * Each key's set is created on first use; because it is a HashSet, adding the same
		 * listener twice under one key keeps a single entry.
		 */
		public void addListener(INNER_MAPPING_TYPE mappingIdentifier,INNER_LISTENER_TYPE listener)
		{
			Set<INNER_LISTENER_TYPE> listenerList = data.get(mappingIdentifier);
			
			if(listenerList == null)
			{
				listenerList = new HashSet<INNER_LISTENER_TYPE>();
				data.put(mappingIdentifier, listenerList);
			}
			
			listenerList.add(listener);
		}
		
		public void removeListener(INNER_MAPPING_TYPE mappingIdentifier,INNER_LISTENER_TYPE listener)
		{
			Set<INNER_LISTENER_TYPE> listenerList = data.get(mappingIdentifier);
			
			// A key is dropped once its last listener goes, so these methods never leave an empty
			// set in the map.
			if(listenerList != null && listenerList.remove(listener))
			{
				if(listenerList.isEmpty())
				{
					data.remove(mappingIdentifier);
				}
			}
		}
	}
	
	
	
	
	// private members
	
	private BaseGenericMappedChangeListenerCollection<MAPPING_TYPE,LISTENER_TYPE,CHANGE_TYPE> data = new BaseGenericMappedChangeListenerCollection<MAPPING_TYPE,LISTENER_TYPE,CHANGE_TYPE>();
	
	private BaseGenericMappedChangeListenerCollection<MAPPING_TYPE,LISTENER_TYPE,CHANGE_TYPE> listenersToAdd = new BaseGenericMappedChangeListenerCollection<MAPPING_TYPE,LISTENER_TYPE,CHANGE_TYPE>();
	
	private BaseGenericMappedChangeListenerCollection<MAPPING_TYPE,LISTENER_TYPE,CHANGE_TYPE> listenersToRemove = new BaseGenericMappedChangeListenerCollection<MAPPING_TYPE,LISTENER_TYPE,CHANGE_TYPE>();
	
	
	
	
	// public methods
	
	public void dispose()
	{
		// Flushing first empties both staging collections, so only listeners still in the live map
		// trigger the warning.
		this.conductPendingChanges();
		
		this.data.dispose();
		this.data = null;
		
		this.listenersToAdd.dispose();
		this.listenersToAdd = null;
		
		this.listenersToRemove.dispose();
		this.listenersToRemove = null;
	}
	
	public void addListener(MAPPING_TYPE mappingIdentifier,LISTENER_TYPE listener)
	{
		this.listenersToAdd.addListener(mappingIdentifier, listener);
	}
	
	/**
	 * Only the live map is searched, so a listener whose add is still pending is not found and
	 * stays queued; each key holding it gets its own removal request.
	 */
	public void removeListener(LISTENER_TYPE listenerToRemove)
	{
		for(Map.Entry<MAPPING_TYPE, Set<LISTENER_TYPE>> entry : data.data.entrySet())
		{
			MAPPING_TYPE key = entry.getKey();
			Set<LISTENER_TYPE> listenerList = entry.getValue();
			
			if(listenerList.contains(listenerToRemove))
			{
				this.listenersToRemove.addListener(key, listenerToRemove);
			}
		}
	}
	
	public void removeListener(MAPPING_TYPE mappingIdentifier,LISTENER_TYPE listener)
	{
		this.listenersToRemove.addListener(mappingIdentifier, listener);
	}
	
	public Map<MAPPING_TYPE,Set<LISTENER_TYPE>> getData()
	{
		return this.data.data;
	}
	
	public void conductPendingChanges()
	{
		// Adds run before removals, so queuing both an add and a remove of the same key and
		// listener in one batch leaves that pair absent.
		for(Map.Entry<MAPPING_TYPE, Set<LISTENER_TYPE>> entry : this.listenersToAdd.data.entrySet())
		{
			for(LISTENER_TYPE listener : entry.getValue())
			{
				this.data.addListener(entry.getKey(), listener);
			}
		}
		
		this.listenersToAdd.data.clear();
		
		for(Map.Entry<MAPPING_TYPE, Set<LISTENER_TYPE>> entry : this.listenersToRemove.data.entrySet())
		{
			for(LISTENER_TYPE listener : entry.getValue())
			{
				this.data.removeListener(entry.getKey(), listener);
			}
		}
		
		this.listenersToRemove.data.clear();
	}
}
