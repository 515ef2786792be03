/*
 * Contract for a history menu action: handle selection, given the view and item.
 */
package com.allaza.AGEphone.Activity.UserInterface.History;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;

public interface HistoryMenuItemInterface
{
    void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem);
}
