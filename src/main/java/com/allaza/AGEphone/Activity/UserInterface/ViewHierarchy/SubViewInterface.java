package com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A view inside the tree kept by ViewHierarchyController. When it is added, it registers its own
 * sub views with ViewHierarchyController.registerSubView.
 */
public interface SubViewInterface
{
    /**
     * @param subViewHolder The view holder of the base view this sub view belongs to
     */
    public void registerSubViews(SocketViewInterface subViewHolder);

    /**
     * Called when the view is shown.
     */
    public void onViewOpen();

    /**
     * Called when the view is left.
     */
    public void onViewClose();

    /**
     * Adds the view's items to the options menu.
     */
    public boolean onCreateOptionsMenu(Menu menu);

    /**
     * @return Whether the item was handled
     */
    public boolean onOptionsItemSelected(MenuItem menuItem);
}
