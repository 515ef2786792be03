/*
 * Checks the history kept in the application's own database, with the mode set to OWN and the
 * history emptied before each test. The calls come from FinishedCalls and are read back through
 * the list helper, which asks for DATE_DESC pages and asserts that the lookup succeeded. The tests
 * cover ordering, the redial number, paging by offset and limit, the incoming and outgoing filters
 * on display items, single and complete deletion, and the NONE mode, in which nothing is stored or
 * listed.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import static com.allaza.AGEphone.Activity.Data.DataTests.useTheApplication;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor.CallHistoryEntry;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHistoryMode;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallDirection;
import com.allaza.AGEphone.Activity.UserInterface.History.FilterState;
import com.allaza.AGEphone.Helper.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The local call history: finished calls go into the own database behind CallHistoryProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryAccessorTest {
    /**
     * A fixed base time in milliseconds; each test builds its call times by adding offsets to it.
     */
    private static final long T0 = 1_700_000_000_000L;

    @Before
    public void startWithAnEmptyOwnHistory() {
        useTheApplication();
        CallHistoryAccessor.setCallHistoryMode(CallHistoryMode.OWN);
        // With the mode set to OWN first, each test starts from an empty own history.
        CallHistoryAccessor.deleteCompleteHistory();
    }

    @Test
    public void finishedCallsAreStoredAndListedNewestFirstWithTheRedialNumber() {
        assertTrue(CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("0312345678", T0, 65_000)).getOrBlock().getTaskSucceeded());
        // The result is not waited for, yet the listing below expects both entries, so in OWN mode
        // the added call can already be listed by the next line.
        CallHistoryAccessor.addCallToHistory(FinishedCalls.incoming("0398765432", T0 + 100_000, 10_000));

        CallHistoryEntry[] entries = list(0, 10);

        assertEquals(2, entries.length);
        // This call started 100 000 ms after the outgoing one, so DATE_DESC puts it first.
        assertEquals("0398765432", entries[0].getNumberToDialFromHistory());
        assertEquals(CallDirection.INCOMING, entries[0].getDirection());
        assertEquals("0312345678", entries[1].getNumberToDialFromHistory());
        assertEquals(CallDirection.OUTGOING, entries[1].getDirection());
        assertEquals(Long.valueOf(65_000), entries[1].getConnectDuration());
        // FinishedCalls passes startedAt + 3000 for a connected call, and that value is what the
        // entry reports as its date: T0 + 3000.
        assertEquals(T0 + 3000, entries[1].getDate().getTime());
        // the latest outgoing call, not the latest call
        assertEquals("0312345678", CallHistoryAccessor.retrieveRedialNumber().getOrBlock());
    }

    @Test
    public void pagesFollowOffsetAndLimit() {
        // Five outgoing calls numbered 100 to 104, one second apart, so DATE_DESC lists them 104,
        // 103, 102, 101, 100.
        for (int i = 0; i < 5; i++) {
            CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("10" + i, T0 + i * 1000, 1000));
        }

        // Offset 0 with limit 2 gives 104 and 103; offset 2 gives 102 and 101; offset 4 gives only
        // 100; offset 5 is past the end and still succeeds with an empty array.
        assertEquals(List.of("104", "103"), numbers(list(0, 2)));
        assertEquals(List.of("102", "101"), numbers(list(2, 2)));
        assertEquals(List.of("100"), numbers(list(4, 2)));
        assertEquals(0, list(5, 2).length);
        // DATE_ASC reverses the order, so the first page holds the two oldest calls.
        assertEquals(List.of("100", "101"), numbers(CallHistoryAccessor.retrieveCallHistoryEntries(CallHistoryDisplayItem.SortType.DATE_ASC, 0, 2).getResultOrNull()));
    }

    @Test
    public void missedIncomingAndOutgoingCallsAreToldApart() {
        CallHistoryAccessor.addCallToHistory(FinishedCalls.missed("0311111111", T0));
        CallHistoryAccessor.addCallToHistory(FinishedCalls.incoming("0322222222", T0 + 1000, 5000));
        CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("0333333333", T0 + 2000, 5000));

        CallHistoryEntry[] entries = list(0, 10);
        // The filter works on display items, so each entry is converted first, keeping the
        // DATE_DESC order.
        CallHistoryDisplayItem[] items = new CallHistoryDisplayItem[entries.length];
        for (int i = 0; i < entries.length; i++) {
            items[i] = CallHistoryDisplayItem.fromHistoryEntry(entries[i]);
        }

        CallHistoryDisplayItemsFilter filter = new CallHistoryDisplayItemsFilter();
        // The INCOMING state keeps missed calls as well, so it yields the answered call and the
        // missed call, newest first.
        FilterState.INCOMING.onStateChanged(filter);
        List<CallHistoryDisplayItem> incoming = filter.getFilteredList(items);
        assertEquals(2, incoming.size());
        assertEquals("0322222222", incoming.get(0).getNumberToDialFromHistory());
        assertFalse(incoming.get(0).isMissed());
        assertEquals("0311111111", incoming.get(1).getNumberToDialFromHistory());
        assertTrue(incoming.get(1).isMissed());
        assertNull(incoming.get(1).getConnectDuration());

        // Applying another state to the same filter replaces the incoming selection, leaving only
        // the outgoing call.
        FilterState.OUTGOING.onStateChanged(filter);
        List<CallHistoryDisplayItem> outgoing = filter.getFilteredList(items);
        assertEquals(1, outgoing.size());
        assertEquals("0333333333", outgoing.get(0).getNumberToDialFromHistory());
    }

    @Test
    public void oneEntryAndThenAllEntriesAreDeleted() {
        CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("0311111111", T0, 1000));
        CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("0322222222", T0 + 1000, 1000));
        CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("0333333333", T0 + 2000, 1000));

        // In DATE_DESC order, index 1 is the middle call, 0322222222, which the next check shows
        // has gone.
        Tasks.SimpleTaskResult deleted = CallHistoryAccessor.deleteHistoryItem(list(0, 10)[1]).getOrBlock();

        assertTrue(deleted.getTaskSucceeded());
        assertEquals(List.of("0333333333", "0311111111"), numbers(list(0, 10)));

        assertTrue(CallHistoryAccessor.deleteCompleteHistory().getOrBlock().getTaskSucceeded());
        assertEquals(0, list(0, 10).length);
    }

    @Test
    public void withoutCallHistoryNothingIsStored() {
        // In NONE mode adding a call fails and listing fails as well, which is why the lookup
        // below calls the accessor directly instead of the list helper.
        CallHistoryAccessor.setCallHistoryMode(CallHistoryMode.NONE);

        assertFalse(CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("0312345678", T0, 1000)).getOrBlock().getTaskSucceeded());
        assertFalse(CallHistoryAccessor.retrieveCallHistoryEntries(CallHistoryDisplayItem.SortType.DATE_DESC, 0, 10).getTaskSucceeded());

        CallHistoryAccessor.setCallHistoryMode(CallHistoryMode.OWN);
        // After switching back to OWN the history is still empty, so the call refused in NONE mode
        // was not kept anywhere.
        assertArrayEquals(new CallHistoryEntry[0], list(0, 10));
    }

    /**
     * The lookup has to succeed here, so callers receive the array without checking the result
     * themselves.
     */
    private static CallHistoryEntry[] list(int offset, int limit) {
        CallHistoryAccessor.CallHistoryLookupResult result =
                CallHistoryAccessor.retrieveCallHistoryEntries(CallHistoryDisplayItem.SortType.DATE_DESC, offset, limit);
        assertTrue(result.getTaskSucceeded());
        return result.getResultOrNull();
    }

    /**
     * The numbers are collected in the order of the entries, so comparing with List.of also checks
     * the sort order.
     */
    private static List<String> numbers(CallHistoryEntry[] entries) {
        List<String> numbers = new ArrayList<>();
        for (CallHistoryEntry entry : entries) {
            numbers.add(entry.getNumberToDialFromHistory());
        }
        return numbers;
    }
}
