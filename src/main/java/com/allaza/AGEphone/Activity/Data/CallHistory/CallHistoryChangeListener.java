package com.allaza.AGEphone.Activity.Data.CallHistory;

/**
 * Told when the shown call history must be loaded again, e.g. after an entry or all entries got
 * deleted.
 */
public interface CallHistoryChangeListener {
    void onCallHistoryChanged();
}
