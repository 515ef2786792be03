package com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy;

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
}
