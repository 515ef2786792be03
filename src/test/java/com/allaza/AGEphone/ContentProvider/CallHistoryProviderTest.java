/*
 * Checks the call history content provider as another app sees it. The history is filled with one
 * outgoing and one missed call through CallHistoryAccessor. The calls URI is then queried for all
 * rows and for a single row by appended id, and the provider is asked for the item MIME type.
 */
package com.allaza.AGEphone.ContentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.FinishedCalls;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHistoryMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Another app reads the call history through the provider's public URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryProviderTest {
    private static final Uri CALLS = Uri.parse("content://com.allaza.AGEphone.contentprovider.callhistory/call");

    @Test
    public void anotherAppQueriesTheWholeHistoryAndOneCall() {
        // OWN mode plus clearing leaves exactly the two calls added below.
        CallHistoryAccessor.setCallHistoryMode(CallHistoryMode.OWN);
        CallHistoryAccessor.deleteCompleteHistory();
        // The missed call is 100000 ms later, so sorting by "date DESC" returns it first.
        CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("0312345678", 1_700_000_000_000L, 42_000));
        CallHistoryAccessor.addCallToHistory(FinishedCalls.missed("0398765432", 1_700_000_100_000L));
        ContentResolver otherApp = RuntimeEnvironment.getApplication().getContentResolver();

        long firstId;
        // Column indexes below follow this projection: 0 _id, 1 remote_dialed_number, 2
        // remote_info_user_id, 3 direction, 4 connect_duration, 5 is_missed_call.
        try (Cursor all = otherApp.query(CALLS, new String[]{"_id", "remote_dialed_number", "remote_info_user_id", "direction", "connect_duration", "is_missed_call"},
                null, null, "date DESC")) {
            assertEquals(2, all.getCount());
            assertTrue(all.moveToFirst());
            assertEquals("0398765432", all.getString(2));
            assertEquals(1, all.getInt(5));
            // A missed call has a null connect_duration.
            assertTrue(all.isNull(4));
            assertTrue(all.moveToNext());
            assertEquals("0312345678", all.getString(1));
            assertEquals(1, all.getInt(3));
            assertEquals(42_000, all.getLong(4));
            firstId = all.getLong(0);
        }

        // The selection applies on top of the id in the URI: the outgoing call matches
        // is_missed_call 0, and with 1 the cursor is empty.
        try (Cursor one = otherApp.query(Uri.withAppendedPath(CALLS, String.valueOf(firstId)), null, "is_missed_call = ?", new String[]{"0"}, null)) {
            assertEquals(1, one.getCount());
            assertTrue(one.moveToFirst());
            assertEquals("0312345678", one.getString(one.getColumnIndexOrThrow("remote_dialed_number")));
        }
        try (Cursor none = otherApp.query(Uri.withAppendedPath(CALLS, String.valueOf(firstId)), null, "is_missed_call = ?", new String[]{"1"}, null)) {
            assertFalse(none.moveToFirst());
        }
        assertEquals("vnd.android.cursor.item/vnd.ageet.historyitem", otherApp.getType(Uri.withAppendedPath(CALLS, String.valueOf(firstId))));
    }
}
