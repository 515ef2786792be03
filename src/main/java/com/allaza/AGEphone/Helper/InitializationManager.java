/*
 * Tracks one application-wide startup and shutdown cycle of the listed subsystems through a single
 * static instance. startInitialization opens a cycle, and each subsystem then reports itself
 * through elementHasBeenInitialized. finishInitialization closes that phase after checking
 * dependencies and readiness. startDisposing, elementHasBeenDisposed and finishDisposing mirror
 * this, and finishDisposing discards the instance so a new cycle can start. Violations are only
 * logged through ManagedLog, never thrown, and several checks let the call go ahead anyway.
 * rollbackInitialization runs the whole shutdown path at once, undoing elements newest first.
 */
package com.allaza.AGEphone.Helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class InitializationManager
{
	// internal enums
	
	public enum InitializationElementType
	{
		ERROR_MANAGER, 
		DIALOG_MANAGER, 
		USER_INTERFACE, 
		USER_INTERFACE_COMPONENTS, 
		ACCOUNT_MANAGER, 
		CALL_MANAGER, 
		CONVERSATION_MANAGER,
		SCREENLOCK_MANAGER, 
		SERVICE_CONNECTOR
	}
	
	public enum StartDisposingResult
	{
		SUCCESS, NO_INSTANCE, STILL_INITIALIZING, ALREADY_DISPOSED
	}
	
	
	
	
	// internal interface
	
	public interface InitializationElement
	{
		// methods
		
		public InitializationElementType getInitializationElementType();
		
		/**
		 * Each type listed here must already be registered when this element reports itself;
		 * otherwise an error is logged, but the element is registered anyway.
		 */
		public InitializationElementType[] getInitializationDependencies();
		
		/**
		 * getWorkingDependencies does not need to return the same elements as
		 * getInitializationDependencies. Dependencies returned by this
		 * method are needed for the element to work, but are not required
		 * to be initialized at initialization time. They are checked
		 * against the initialized elements in finishInitialization().
		 */
		public InitializationElementType[] getWorkingDependencies();
		
		/**
		 * Checked for every registered element by finishInitialization and by
		 * isElementInitialized.
		 */
		public boolean isInitialized();
		
		/**
		 * Has to reset the initialization to an unset status.
		 */
		public void rollbackInitialization();
	}
	
	
	
	
	// private members
	
	private static final String LOG_TAG = "InitializationManager";
	
	/**
	 * Null outside a cycle; set by startInitialization and cleared by finishDisposing.
	 */
	private static InitializationManager instance = null;
	
	
	
	
	// private members
	
	private Map<InitializationElementType, InitializationElement> initializedElements = new HashMap<InitializationElementType, InitializationElement>();
	
	/**
	 * Union of the working dependencies of every registered element and the types passed to
	 * finishInitialization.
	 */
	private Set<InitializationElementType> neededElements = new HashSet<InitializationElementType>();
	
	
	
	
	/**
	 * Registration order, duplicates included, which rollbackInitialization walks backwards.
	 */
	private LinkedList<InitializationElement> initializationOrder = new LinkedList<InitializationElement>();
	
	
	
	
	private boolean hasInitializionFinished = false;
	
	private boolean hasDisposingBegun = false;
	
	
	
	
	// private constructor
	
	private InitializationManager()
	{
		
	}
	
	
	
	
	// static public methods
	
	/**
	 * returns true if instance has been created successfully and false if there
	 * is still an instance running
	 */
	public static boolean startInitialization()
	{
		// Returning false refuses a second cycle until finishDisposing has cleared the running
		// one.
		if(InitializationManager.instance != null)
		{
			ManagedLog.e(LOG_TAG, "[LIFECYCLE] startInitialization() There is already an initialization instance running");
			
			return false;
		}
		
		// initialize new instance
		
		InitializationManager.instance = new InitializationManager();
		
		return true;
	}
	
	public static void elementHasBeenInitialized(InitializationElement initializationElement)
	{
		if(InitializationManager.instance == null)
		{
			ManagedLog.e(LOG_TAG, "Trying to initialize %s, but Initialization Manager has not been initialized", initializationElement.getInitializationElementType().toString());
			
			return;
		}
		
		if(InitializationManager.instance.hasInitializionFinished)
		{
			ManagedLog.e(LOG_TAG, "Trying to initialize %s, but initialization has already been finished", initializationElement.getInitializationElementType().toString());
			
			return;
		}
		
		InitializationElementType elementType = initializationElement.getInitializationElementType();
		
		// A second report of the same type only logs; the put below replaces the earlier element,
		// and the order list gets it again.
		if(InitializationManager.instance.initializedElements.containsKey(elementType))
		{
			ManagedLog.e(LOG_TAG, "Element %s was already marked as initialized", elementType.toString());
		}
		
		// check dependencies
		
		for(InitializationElementType dependency : initializationElement.getInitializationDependencies())
		{
			if(!InitializationManager.instance.initializedElements.containsKey(dependency))
			{
				ManagedLog.e(LOG_TAG, "Initialization of element %s failed because required dependency is missing (%s)", elementType.toString(), dependency.toString());
			}
		}
		
		
		// add entry to initializedElements Map
		
		InitializationManager.instance.initializedElements.put(elementType, initializationElement);
		
		
		// add to initialization order
		
		InitializationManager.instance.initializationOrder.add(initializationElement);
		
		
		// add working dependencies of the new initialization element to the needed elements
		
		Collections.addAll(InitializationManager.instance.neededElements, initializationElement.getWorkingDependencies());
	}
	
	/**
	 * Only this form compares needed types against registered ones; the no-argument form checks
	 * readiness alone.
	 */
	public static void finishInitialization(InitializationElementType[] elementsToBeUsed)
	{
		if(InitializationManager.instance == null)
		{
			ManagedLog.e(LOG_TAG, "Initialization Manager has not been initialized");
			
			return;
		}
		
		if(InitializationManager.instance.hasInitializionFinished)
		{
			ManagedLog.e(LOG_TAG, "Initialization has already been finished");
			
			return;
		}
		
		Collections.addAll(InitializationManager.instance.neededElements, elementsToBeUsed);
		
		// Each needed type must be registered, and each registered type must be needed. Removing
		// the needed types from a copy of the registered keys leaves the unneeded ones. For
		// example, needed {ERROR_MANAGER, CALL_MANAGER} with registered {ERROR_MANAGER,
		// DIALOG_MANAGER} logs CALL_MANAGER as missing and DIALOG_MANAGER as not needed.
		Set<InitializationElementType> initializationElementCopy = new HashSet<InitializationElementType>(InitializationManager.instance.initializedElements.keySet());
		
		for(InitializationElementType neededElement : InitializationManager.instance.neededElements)
		{
			if(initializationElementCopy.remove(neededElement) == false)
			{
				ManagedLog.e(LOG_TAG, "Needed element %s has not been initialized", neededElement.toString());
			}
		}
		
		for(InitializationElementType elementAlreadyInitialized : initializationElementCopy)
		{
			ManagedLog.e(LOG_TAG, "Element %s has been initialized but was not marked as needed", elementAlreadyInitialized.toString());
		}
		
		
		// finish initialization
		
		finishInitialization();
	}
	
	public static void finishInitialization()
	{
		if(InitializationManager.instance == null)
		{
			ManagedLog.e(LOG_TAG, "Initialization Manager has not been initialized");
			
			return;
		}
		
		if(InitializationManager.instance.hasInitializionFinished)
		{
			ManagedLog.e(LOG_TAG, "Initialization has already been finished");
			
			return;
		}
		
		
		// check if all elements have been initialized properly
		
		for(Map.Entry<InitializationElementType, InitializationElement> entry : InitializationManager.instance.initializedElements.entrySet())
		{
			// An element can be registered before it reports itself ready; any still not ready
			// here is logged, and the phase is closed regardless.
			if(entry.getValue().isInitialized() == false)
			{
				ManagedLog.e(LOG_TAG, "Element %s has not been initialized properly", entry.getKey().toString());
			}
		}
		
		
		InitializationManager.instance.hasInitializionFinished = true;
	}
	
	public static boolean isElementInitialized(InitializationElementType initializationElementType)
	{
		if(InitializationManager.instance == null)
		{
			ManagedLog.e(LOG_TAG, "Initialization Manager has not been initialized");
			
			return false;
		}
		
		InitializationElement element = InitializationManager.instance.initializedElements.get(initializationElementType);
		
		// Registration alone gives false unless the element also reports itself ready.
		return (element != null && element.isInitialized());
	}
	
	public static StartDisposingResult startDisposing()
	{
		if(InitializationManager.instance == null)
		{
			ManagedLog.e(LOG_TAG, "Initialization Manager has not been initialized");
			
			return StartDisposingResult.NO_INSTANCE;
		}
		
		if(InitializationManager.instance.hasInitializionFinished == false)
		{
			ManagedLog.e(LOG_TAG, "Initialization has not been finished");
			
			return StartDisposingResult.STILL_INITIALIZING;
		}
		
		if(InitializationManager.instance.hasDisposingBegun)
		{
			ManagedLog.e(LOG_TAG, "Disposing has already been started");
			
			return StartDisposingResult.ALREADY_DISPOSED;
		}
		
		// Disposing can start only once per cycle, and only after initialization has finished.
		InitializationManager.instance.hasDisposingBegun = true;
		
		return StartDisposingResult.SUCCESS;
	}
	
	public static boolean getHasInitializionFinished()
	{
		if(InitializationManager.instance == null)
		{
			return false;
		}
		
		return InitializationManager.instance.hasInitializionFinished;
	}
	
	public static void elementHasBeenDisposed(InitializationElement initializationElement)
	{
		if(InitializationManager.instance == null)
		{
			ManagedLog.e(LOG_TAG, "Initialization Manager has not been initialized or has already been disposed");
			
			return;
		}
		
		if(InitializationManager.instance.hasDisposingBegun == false)
		{
			ManagedLog.e(LOG_TAG, "Disposing has not been started");
			
			return;
		}
		
		InitializationElementType elementType = initializationElement.getInitializationElementType();
		// Removing the entry marks the element disposed; finishDisposing reports every type still
		// left in the map.
		InitializationElement entry = InitializationManager.instance.initializedElements.remove(elementType);
		
		if(entry == null)
		{
			ManagedLog.e(LOG_TAG, "Disposed element %s was not registered as initialized before", elementType.toString());
		}
	}
	
	public static void finishDisposing()
	{
		if(InitializationManager.instance == null)
		{
			ManagedLog.e(LOG_TAG, "Initialization Manager has not been initialized or has already been disposed");
			
			return;
		}
		
		if(InitializationManager.instance.hasDisposingBegun == false)
		{
			ManagedLog.e(LOG_TAG, "Disposing has not been started");
			
			return;
		}
		
		for(Map.Entry<InitializationElementType, InitializationElement> entry : InitializationManager.instance.initializedElements.entrySet())
		{
			ManagedLog.e(LOG_TAG, "Element %s has not been disposed", entry.getKey().toString());
		}
		
		// Clearing the instance ends the cycle and lets startInitialization succeed again.
		InitializationManager.instance = null;
	}
	
	public static void rollbackInitialization()
	{
		if(InitializationManager.instance == null)
		{
			ManagedLog.e(LOG_TAG, "Initialization Manager has not been initialized or has already been disposed");
			
			return;
		}
		
		if(InitializationManager.instance.hasDisposingBegun)
		{
			ManagedLog.e(LOG_TAG, "Disposing has already been started");
			
			return;
		}
		
		// check if initialization has already finished, and if not, finish it manually
		
		if(InitializationManager.instance.hasInitializionFinished == false)
		{
			// Finishing first lets startDisposing pass its STILL_INITIALIZING check, so the
			// disposing flag is set for the steps below.
			InitializationManager.finishInitialization();
		}
		
		InitializationManager.startDisposing();
		
		// roll back in reverse initialization order
		
		for(int i=0, size=InitializationManager.instance.initializationOrder.size(); i<size; ++i)
		{
			InitializationElement element = InitializationManager.instance.initializationOrder.removeLast();
			
			element.rollbackInitialization();
		}

		// The rollback loop removes nothing from initializedElements; only elementHasBeenDisposed
		// does, so finishDisposing logs any element not reported that way.
		InitializationManager.finishDisposing();
	}
}
