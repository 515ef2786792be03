package com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The holder a base view is attached to through ViewHierarchyController.addToHierarchy. Base views
 * and subviews receive it in registerSubViews to register their own children.
 */
public interface SocketViewInterface
{
    /**
     * Wrapper method to simplify view references
     *
     * @param id
     *            The id of the View
     * @return Returns the View or null if no View with the specified id exists
     */
    public <T extends View> T findViewById(
            int id);

    /**
     * Opens the SubView with the given index.
     *
     * @param index
     *            The requested SubView Index
     * @throws IndexOutOfBoundsException
     */
    public void openSubView(
            int index) throws IndexOutOfBoundsException;

    /**
     * Called through ViewHierarchyController.registerViewHierarchy.
     */
    public void registerViewHierarchy();

    /**
     * This method will be called when the Activity gets focus.
     */
    public void onGetFocus();

    /**
     * This method will be called when the Activity loses focus.
     */
    public void onLoseFocus();

    /**
     * Initialize the contents of the options menu. You should place your menu items in to menu.
     *
     * @param menu
     *            The options menu in which you place your items.
     * @return true if the menu system should be shown, false if the menu system should not be shown.
     * @see #onOptionsItemSelected
     */
    public boolean onCreateOptionsMenu(
            Menu menu);

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param menuItem
     *            The menu item that was selected.
     * @return Return false to allow normal menu processing to proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    public boolean onOptionsItemSelected(
            MenuItem menuItem);

    /**
     * This hook is called whenever the done button of the settings header is pressed.
     */
    public boolean handleSettingsHeaderDoneButtonPressed();
}
