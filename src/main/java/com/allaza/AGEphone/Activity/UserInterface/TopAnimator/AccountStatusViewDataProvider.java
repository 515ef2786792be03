package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

/**
 * Interface for providing all properties for the AccountStatusView.
 */
public interface AccountStatusViewDataProvider {

	/*
	 * Returns the active account URI used by the AccountStatusView.
	 */
	public String getActiveAccountUri();
	
	/**
	 * Returns the short name of the active account used by the AccountStatusView.
	 */
	public String getActiveAccountShortName();
	
	/**
	 * Returns true if a custom icon for the account ready state is provided.
	 */
	public boolean providesCustomAccountReadyStateIcon();
	/**
	 * Returns the resource id of the custom icon for the account ready state.
	 */
	public int getCustomAccountReadyStateIconRessourceId();
	
}
