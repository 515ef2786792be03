/*
 * Turns each call-history filter choice into edits on a CallHistoryDisplayItemsFilter. Each
 * constant's onStateChanged sets one condition and clears the other, so switching states replaces
 * the earlier conditions instead of stacking them. The display string is used both for output,
 * through Name and toString, and for looking a state up again in valueIfContainsStateString.
 */
package com.allaza.AGEphone.Activity.UserInterface.History;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItemsFilter;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;

public enum FilterState implements FilterStateInterface {

    INCOMING("Incoming")
    {
        @Override
        public void onStateChanged(CallHistoryDisplayItemsFilter historyDisplayItemsFilter)
        {
            // Clearing the recording condition first means that switching from RECORDING to
            // INCOMING stops limiting the list to recorded calls.
            historyDisplayItemsFilter.clearHasRecordingFileConditions();
            historyDisplayItemsFilter.setCallDirectionCondition(CallDataProvider.CallDirection.INCOMING);
        }
    },
    OUTGOING("Outgoing")
    {
        @Override
        public void onStateChanged(CallHistoryDisplayItemsFilter historyDisplayItemsFilter)
        {
            historyDisplayItemsFilter.clearHasRecordingFileConditions();
            historyDisplayItemsFilter.setCallDirectionCondition(CallDataProvider.CallDirection.OUTGOING);
        }
    },
    RECORDING("Recording")
    {
        @Override
        public void onStateChanged(CallHistoryDisplayItemsFilter historyDisplayItemsFilter)
        {
            historyDisplayItemsFilter.setHasRecordingFileConditions(true);
            // With no direction condition, recorded calls of either direction pass the filter.
            historyDisplayItemsFilter.clearCallDirectionCondition();
        }
    };

    /**
     * The display string: Name() and toString() return "Incoming", while Enum.name() still
     * returns "INCOMING".
     */
    private final String displayName;

    FilterState(String displayName)
    {
        this.displayName = displayName;
    }

    public String Name()
    {
        return displayName;
    }

    /**
     * Matches the display string exactly and case-sensitively: "Incoming" gives INCOMING, but
     * "INCOMING", unknown text or null gives null.
     */
    public static FilterState valueIfContainsStateString(String filterStateString)
    {
        for (FilterState value : values())
            if (value.displayName.equals(filterStateString))
                return value;

        return null;
    }

    public String toString()
    {
        return this.displayName;
    }
}
