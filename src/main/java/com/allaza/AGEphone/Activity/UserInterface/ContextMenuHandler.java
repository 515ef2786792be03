package com.allaza.AGEphone.Activity.UserInterface;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * This interface should be implemented by components of the UI that require
 * their own context menu handlers.
 */
public interface ContextMenuHandler {
    /**
     * Mirrors the activity context menu callbacks so a component can handle menus passed to it.
     */
    void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
    void onContextMenuClosed (Menu menu);
    /**
     * Returns true when the item was handled.
     */
    boolean onContextItemSelected(MenuItem item);
}
