/*
 * Settings tab container that owns one SettingsBaseView and forwards focus, options menu and lock
 * calls to it. initialize must run before anything else, because every forwarder uses baseView.
 * initialize also registers the view hierarchy and a library restart listener, and attach and
 * detach register and unregister the hierarchy again. Locking sets areSettingsLocked and locks the
 * buttons that cause a library restart. Unlocking, whether direct or after a restart, closes a
 * visible options menu and unlocks those buttons.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.Fragments.BaseFragment;
import com.allaza.AGEphone.Activity.Fragments.FragmentSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomViewAnimator;
import com.allaza.AGEphone.Activity.UserInterface.TabHostBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.SocketViewInterface;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.ViewHierarchyController;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.util.List;

/**
 * This class represents the view of the settings tab
 */
public class SettingsView extends CustomViewAnimator implements FragmentSettings.SettingsViewInterface, SocketViewInterface, BaseFragment.FragmentContentViewInterface, AGEphone.LibraryRestartListener
{
    private static final String LOG_TAG = "SettingsView";

    /**
     * Set only by initialize; stays null until then.
     */
    private SettingsBaseView baseView;
    /**
     * True between lockSettingsAndDiscardChanges and unlockSettings; read through
     * areSettingsLocked.
     */
    private boolean areSettingsLocked;

    /*******************************************************************************************************/
	/* constructor                                                                                         */
    public SettingsView(Context context, AttributeSet attributeSet)
	{
        super(context, attributeSet);
	}

	public void initialize(Context context)
	{
        // The base view is found before the hierarchy is registered and before its own initialize
        // runs, since both use it.
        this.baseView = (SettingsBaseView) UserInterface.findSubViewWithAssertion(this, R.id.SettingsBaseView);

        ViewHierarchyController.registerViewHierarchy(this);

        // Register for library restart events
        GlobalClassAccess.getMainActivity().addLibraryRestartListener(this);

		this.baseView.initialize(context);
	}
	
	/**
	 * The flag is set before the menu closes and the buttons lock, so it is already true while the
	 * lock is in progress. The menu closes only when it is showing on the settings tab.
	 */
	public void lockSettingsAndDiscardChanges(boolean isCallRelevant)
	{
        // Set to locked
        this.areSettingsLocked = true;

        // If we are in the settings tab and the optionsmenu is active close the optionsmenu
        if (UserInterface.isOptionsMenuVisible() && (UserInterface.getCurrentTabType() == CustomTabHost.TabType.SETTINGS))
        {
            GlobalClassAccess.getMainActivity().getActivity().closeOptionsMenu();
        }

        this.baseView.lockButtonsThatCauseLibraryRestart(isCallRelevant);
	}
	
	/**
	 * Unlike locking, the menu closes whichever tab is current. The flag is cleared last, after
	 * the buttons are unlocked.
	 */
	public void unlockSettings()
    {
        // If the optionsmenu is visible close it on unlock
        if (UserInterface.isOptionsMenuVisible())
        {
            GlobalClassAccess.getMainActivity().getActivity().closeOptionsMenu();
        }

        this.baseView.unlockButtonsThatCauseLibraryRestart();

        // Remove the locked state at the end of the method
		this.areSettingsLocked = false;
	}
	/*******************************************************************************************************/
	
	/*******************************************************************************************************/
	/* life cycle functions                                                                                */
	@Override
	public void onAttachedToWindow()
	{
        ManagedLog.d(LOG_TAG, "onAttachedToWindow");
		super.onAttachedToWindow();
        // Registered again on every attach, because detach removes the registration.
        ViewHierarchyController.registerViewHierarchy(this);
	}
    
    @Override
    public void onDetachedFromWindow()
    {
        ManagedLog.d(LOG_TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        ViewHierarchyController.unregisterViewHierarchy(this);
    }

	public void onGetFocus() 
	{
		// disabled ViewAnimator animations
		this.setInAnimation(null);
		this.setOutAnimation(null);

		this.baseView.onViewOpen();
	}

	public void onLoseFocus() 
	{
		this.baseView.onViewClose();
	}

    public void onOptionsMenuClosed(android.view.Menu menu)
    {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
        this.onCreateOptionsMenu(menu);
	}
	
    /**
     * The base view's page-specific items come first and the items shared by all tabs are added
     * after them.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // add sub view specific options menu items
        this.baseView.onCreateOptionsMenu(menu);

        // Add common items, from all tabs, at the end
        TabHostBaseView.addCommonItemsToOptionsMenu(menu);
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    return this.baseView.onOptionsItemSelected(item);
	}

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }
	/*******************************************************************************************************/
	
	/*******************************************************************************************************/
	/* sub view management functions                                                                       */
    public void registerViewHierarchy()
    {
        ViewHierarchyController.addToHierarchy(this, this.baseView);
    }
    
	/**
	 * Index 0 or a negative index does nothing; any positive index throws, so sub views can only
	 * be reached inside the tab.
	 */
	public void openSubView(int subViewIndex) throws IndexOutOfBoundsException
	{
		if (subViewIndex > 0)
		{
            throw new RuntimeException("Settings sub views cannot be entered from outside");
		}
	}
	/*******************************************************************************************************/

	/*******************************************************************************************************/
	/* SettingsViewInterface functions                                                                     */
    @Override
    public void onLibraryRestartCleanupOldState()
    {
    }

    /**
     * Closes a visible options menu and unlocks the restart buttons. The areSettingsLocked flag is
     * left unchanged here.
     */
    @Override
    public boolean onLibraryRestarted()
    {
        // Before unlocking the settings close the optionsmenu if it is visible
        if (UserInterface.isOptionsMenuVisible())
        {
            GlobalClassAccess.getMainActivity().getActivity().closeOptionsMenu();
        }

        this.baseView.unlockButtonsThatCauseLibraryRestart();

        return false;
    }

	/**
	 * Each entry's name picks a call: lockSettingsAndDiscardChanges locks with isCallRelevant
	 * false, and unlockSettings unlocks. Unknown names are ignored, and entries run in list order.
	 */
	@Override
    public void handleMockFunctionData(List<Pair<String,Object[]>> functionData)
	{

	    for (Pair<String,Object[]> functionItem : functionData)
        {
            String functionName = functionItem.first;

            if ("lockSettingsAndDiscardChanges".equals(functionName) == true)
            {
                this.lockSettingsAndDiscardChanges(false);
            }
            else if ("unlockSettings".equals(functionName) == true)
            {
                this.unlockSettings();
            }
        }

	}
	
    public boolean areSettingsLocked()
	{
		return this.areSettingsLocked;
	}

    public boolean isValid()
    {
        return true;
    }

    public SettingsView getSettingsView()
	{
		return this;
	}

    public SettingsBaseView getSettingsBaseView()
    {
        return this.baseView;
    }
	
	/**
	 * Always returns false, whatever the state of the base view.
	 */
	public boolean handleSettingsHeaderDoneButtonPressed()
	{
	    return false;
	}
	
	/*******************************************************************************************************/
}
