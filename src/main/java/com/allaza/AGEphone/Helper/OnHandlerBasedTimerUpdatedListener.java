package com.allaza.AGEphone.Helper;

/**
 * Called by a HandlerBasedTimer on each of its ticks.
 */
public interface OnHandlerBasedTimerUpdatedListener
{
	void onHandlerBasedTimerUpdated(HandlerBasedTimer timer);
}
