/*
 * Contract for a settings page: open and close hooks, comparing and writing changes, defaults,
 * options menu handling and locking.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.view.Menu;
import android.view.MenuItem;

public interface SettingsSubViewInterface 
{
	public void onViewOpen();
	public void onViewClose();
    /**
     * The variant with a reason returns a boolean; SettingsQuickView returns false to keep the
     * page open while a dialog shows.
     */
    public boolean onViewClose(SettingsSubView.CloseViewSpecialReason closeViewSpecialReason);

    public boolean hasChanges();
    public boolean hasCancelOptionsMenuItem();

    public void applyChanges();
    public void discardChanges();
    
    public void setDefaults();
    public boolean differsFromDefaults();
    
    public boolean onCreateOptionsMenu(Menu optionsMenu);
    public boolean onOptionsItemSelected(MenuItem item);
    
    public void lockView();
    public void unlockView();
}
