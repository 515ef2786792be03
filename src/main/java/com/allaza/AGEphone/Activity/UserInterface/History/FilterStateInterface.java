/*
 * Single callback through which a filter state applies its conditions to a
 * CallHistoryDisplayItemsFilter.
 */
package com.allaza.AGEphone.Activity.UserInterface.History;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItemsFilter;

interface FilterStateInterface {

        void onStateChanged(CallHistoryDisplayItemsFilter historyDisplayItemsFilter);

}
