/*
 * Tracks whether the SIP account is ready and passes each real change of that state to two
 * listener sets: every ready-state-changed listener hears each change, while got-ready listeners
 * hear only a change to READY. A listener that returns true is dropped after that round, so
 * one-shot waiters unregister themselves. The constructor registers the object with
 * InitializationManager and dispose unregisters it; rollbackInitialization chooses between
 * unsetting the global reference and disposing. Reads of the state report NOT_READY whenever the
 * main activity is invalid. handleMockFunctionData replays queued calls that arrive as name and
 * argument pairs.
 */
package com.allaza.AGEphone.Activity;

import android.util.Pair;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Service.SipServiceState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountManager implements GlobalClassAccess.AccountManagerInterface, InitializationManager.InitializationElement
{

    private static final String LOG_TAG = "AccountManager";

    /**
     * Listeners are held in hash sets, so adding the same listener twice keeps one entry, and the
     * order of notification is not defined.
     */
    private Set<GotReadyListener> gotReadyListeners = new HashSet<GotReadyListener>();
    private Set<ReadyStateChangedListener> readyStateChangedListeners = new HashSet<ReadyStateChangedListener>();

    /**
     * Starts NOT_READY, so the first update to any other state counts as a change and notifies
     * listeners.
     */
    protected SipServiceState.ReadyState accountReadyState = SipServiceState.ReadyState.NOT_READY;

    public AccountManager()
    {
        // Registration happens as soon as the object is built, so it counts as initialized from
        // the moment it exists; dispose undoes this.
        InitializationManager.elementHasBeenInitialized(this);
    }

    @Override
    public void onGlobalAccessDeactivation()
    {
        dispose();
    }

    public void dispose()
    {
        InitializationManager.elementHasBeenDisposed(this);
    }

    @Override
    public void addGotReadyListener(GotReadyListener listener)
    {
        gotReadyListeners.add(listener);
    }

    @Override
    public void removeGotReadyListener(GotReadyListener listener)
    {
        gotReadyListeners.remove(listener);
    }

    @Override
    public void addReadyStateChangedListener(ReadyStateChangedListener listener)
    {
        readyStateChangedListeners.add(listener);
    }

    @Override
    public void removeReadyStateChangedListener(ReadyStateChangedListener listener)
    {
        readyStateChangedListeners.remove(listener);
    }

    @Override
    public void updateReadyState(SipServiceState.ReadyState readyState)
    {
        // Repeating the current state does nothing, so listeners are never notified twice in a row
        // for the same state.
        if (accountReadyState != readyState)
        {
            accountReadyState = readyState;
            // Listeners run before the network error is hidden, and by then the new value is
            // already stored in accountReadyState.
            handleReadyStateChanged(readyState);

            if (readyState == SipServiceState.ReadyState.READY){
                ErrorManager.hideNetworkError();
            }
        }
    }

    private void handleReadyStateChanged(SipServiceState.ReadyState readyState)
    {
        ManagedLog.d(LOG_TAG, "handleReadyStateChanged readyState: %s", readyState);

        // Removals are gathered in a second set and applied after the loop, because removing from
        // a HashSet while iterating over it throws ConcurrentModificationException; for the same
        // reason a callback must not add or remove listeners of this set itself.
        if (readyStateChangedListeners.isEmpty() == false)
        {
            Set<ReadyStateChangedListener> listenersToRemove = new HashSet<ReadyStateChangedListener>();

            for (ReadyStateChangedListener listener : readyStateChangedListeners)
            {
                if (listener.onReadyStateChanged(readyState) == true)
                {
                    listenersToRemove.add(listener);
                }
            }

            for (ReadyStateChangedListener listener : listenersToRemove)
            {
                readyStateChangedListeners.remove(listener);
            }
        }

        // Got-ready listeners are served after the state listeners and only for READY; for
        // example, a change from NOT_READY to READY notifies both sets, while READY to NOT_READY
        // notifies only the first.
        if (readyState == SipServiceState.ReadyState.READY)
        {
            if (gotReadyListeners.isEmpty() == false)
            {
                Set<GotReadyListener> listenersToRemove = new HashSet<GotReadyListener>();

                for (GotReadyListener listener : gotReadyListeners)
                {
                    if (listener.onGotReady() == true)
                    {
                        listenersToRemove.add(listener);
                    }
                }

                for (GotReadyListener listener : listenersToRemove)
                {
                    gotReadyListeners.remove(listener);
                }
            }
        }
    }

    @Override
    public boolean isReady()
    {
        // An invalid main activity makes the account count as not ready, whatever the stored state
        // says.
        if (GlobalClassAccess.getMainActivity().isValid() == false)
        {
            return false;
        }

        return (getReadyState() == SipServiceState.ReadyState.READY);
    }

    @Override
    public SipServiceState.ReadyState getReadyState()
    {
        if (GlobalClassAccess.getMainActivity().isValid() == false)
        {
            return SipServiceState.ReadyState.NOT_READY;
        }

        return accountReadyState;
    }

    @Override
    public void onGlobalAccessActivation()
    {
        // do nothing
    }

    @Override
    public InitializationManager.InitializationElementType getInitializationElementType()
    {
        return InitializationManager.InitializationElementType.ACCOUNT_MANAGER;
    }

    /**
     * No element has to be initialized first, but USER_INTERFACE_COMPONENTS is listed as needed
     * for working.
     */
    @Override
    public InitializationManager.InitializationElementType[] getInitializationDependencies()
    {
        return new InitializationManager.InitializationElementType[]{};
    }

    @Override
    public InitializationManager.InitializationElementType[] getWorkingDependencies()
    {
        return new InitializationManager.InitializationElementType[]{InitializationManager.InitializationElementType.USER_INTERFACE_COMPONENTS};
    }

    @Override
    public void rollbackInitialization()
    {
        // When the global accessor holds this very instance it is unset there; any other instance
        // is disposed directly so that it does not stay registered.
        if (GlobalClassAccess.getAccountManager() == this)
        {
            GlobalClassAccess.unsetAccountManager();
        }
        else
        {
            dispose();
        }
    }

    @Override
    public boolean isInitialized()
    {
        // Both this and isValid report true unconditionally; readiness is expressed only through
        // the ready state.
        return true;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData)
    {
        // Entries run in list order, each name is matched exactly against a method, and the first
        // argument is cast to that method's type. For example, addGotReadyListener followed by
        // handleReadyStateChanged with READY adds the listener and then notifies it at once. A
        // replayed handleReadyStateChanged notifies listeners without storing the state in
        // accountReadyState. Unknown names are only logged.
        for (Pair<String, Object[]> mockFunction : mockFunctionData)
        {
            String functionName = mockFunction.first;
            Object[] functionArguments = mockFunction.second;
            ManagedLog.v(LOG_TAG, "handling postponed function (%s)", functionName);

            if (functionName.equals("handleReadyStateChanged") == true)
            {
                handleReadyStateChanged((SipServiceState.ReadyState) functionArguments[0]);
            }

            else if (functionName.equals("addGotReadyListener") == true)
            {
                addGotReadyListener((GotReadyListener) functionArguments[0]);
            }

            else if (functionName.equals("removeGotReadyListener") == true)
            {
                removeGotReadyListener((GotReadyListener) functionArguments[0]);
            }

            else if (functionName.equals("addReadyStateChangedListener") == true)
            {
                addReadyStateChangedListener((ReadyStateChangedListener) functionArguments[0]);
            }

            else if (functionName.equals("removeReadyStateChangedListener") == true)
            {
                removeReadyStateChangedListener((ReadyStateChangedListener) functionArguments[0]);
            }

            else
            {
                ManagedLog.debugPrint(LOG_TAG, "unhandled mock function (%s)", functionName);
            }
        }
    }

    public interface GotReadyListener
    {
        // returning true if this listener has fulfilled its purpose and should be removed
        boolean onGotReady();
    }

    public interface ReadyStateChangedListener
    {
        // returning true if this listener has fulfilled its purpose and should be removed
        boolean onReadyStateChanged(SipServiceState.ReadyState readyState);
    }
}
