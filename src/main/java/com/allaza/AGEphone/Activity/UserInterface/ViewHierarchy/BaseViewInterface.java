package com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy;

/**
 * The root of a view tree (level 1), attached to a view holder with
 * ViewHierarchyController.addToHierarchy.
 */
public interface BaseViewInterface extends SubViewInterface
{
}
