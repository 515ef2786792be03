package com.allaza.AGEphone.Activity.UserInterface.History;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItemsFilter;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;

/**
 * Each state sets both the recording and direction conditions, so switching states fully replaces
 * the previous one. No state combines a direction with recordings.
 */
public enum FilterState implements FilterStateInterface {

    INCOMING("Incoming")
    {
        @Override
        public void onStateChanged(CallHistoryDisplayItemsFilter historyDisplayItemsFilter)
        {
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
            historyDisplayItemsFilter.clearCallDirectionCondition();
        }
    };

    /**
     * This shadows Enum.name(): name() still returns "INCOMING", while Name() and toString()
     * return "Incoming".
     */
    private final String name;

    FilterState(String s)
    {
        name = s;
    }

    public String Name()
    {
        return name;
    }

    /**
     * This matches the display string exactly and case-sensitively. "INCOMING", an unknown string
     * or null returns null.
     */
    public static FilterState valueIfContainsStateString(String filterStateString)
    {
        for (FilterState value : values())
            if (value.name.equals(filterStateString))
                return value;

        return null;
    }

    public String toString()
    {
        return this.name;
    }
}
