package com.allaza.AGEphone.Activity.UserInterface;

/**
 * Informed by the main activity about each touch of the user.
 */
public interface UserInteractionListener
{
    public void onUserInteraction();
}
