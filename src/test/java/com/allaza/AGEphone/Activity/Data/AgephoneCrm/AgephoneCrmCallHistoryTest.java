/*
 * Checks that, with contact management on and the CRM made the contact source, the call history
 * switches to the CRM mode and finished calls go to the CRM server's history for alice of tenant1.
 * Setup runs in a fixed order: it starts the application, turns on contact management, fills the
 * server with an account and one contact, and then writes the CRM settings. The test adds two
 * calls through CallHistoryAccessor, lists them newest first, resolves a caller's name from the
 * server's address book, and deletes one entry. Teardown puts the Android address book back as the
 * source before it closes the server.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm;

import static com.allaza.AGEphone.Activity.Data.DataTests.await;
import static com.allaza.AGEphone.Activity.Data.DataTests.onBackgroundThread;
import static com.allaza.AGEphone.Activity.Data.DataTests.useContactManagement;
import static com.allaza.AGEphone.Activity.Data.DataTests.useTheCrm;
import static com.allaza.AGEphone.Activity.Data.DataTests.useTheApplication;
import static com.allaza.AGEphone.Activity.Data.DataTests.writeGlobalSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;
import com.allaza.AGEphone.Activity.Data.CallHistory.FinishedCalls;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHistoryMode;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallDirection;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.crm.CrmServer;

/**
 * Finished calls go to the call history of the CRM server (the stand-in) once the CRM is the
 * contact source.
 */
@RunWith(RobolectricTestRunner.class)
public class AgephoneCrmCallHistoryTest {
    /**
     * A fixed base time in milliseconds; the second call starts 60 000 ms after it, so it comes
     * first in DATE_DESC order.
     */
    private static final long T0 = 1_700_000_000_000L;
    private CrmServer crm;

    @Before
    public void switchToTheCrm() throws Exception {
        useTheApplication();
        // This drops and recreates the CRM call history tables, so no rows from an earlier test
        // remain in them.
        useContactManagement(true);
        crm = new CrmServer();
        crm.addAccount("tenant1", "alice", "secret");
        // The number is stored with dashes, yet the call from "0312345678" later resolves to "Taro
        // Yamada", so the server matches numbers regardless of the dashes.
        crm.addContact("personal", "Taro", "Yamada", "ACME", "03-1234-5678", "", "");

        useTheCrm(crm);
    }

    @After
    public void switchBack() throws Exception {
        // The source is reset through the same settings path useTheCrm wrote, so later tests start
        // on the address book and not on a closed server.
        writeGlobalSettings(GlobalSettingPath.CONTACTS_CURRENT_CONTACT_SOURCE, ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK.name());
        useContactManagement(false);
        crm.close();
    }

    @Test
    public void finishedCallsAreUploadedListedAndDeleted() {
        // switching to the CRM source turns its call history on
        assertEquals(CallHistoryMode.AGEPHONE_CRM, CallHistoryAccessor.getCallHistoryMode());

        assertTrue(await(CallHistoryAccessor.addCallToHistory(FinishedCalls.incoming("0312345678", T0, 42_000))).getTaskSucceeded());
        assertTrue(await(CallHistoryAccessor.addCallToHistory(FinishedCalls.missed("0399999999", T0 + 60_000))).getTaskSucceeded());
        assertEquals(2, crm.callHistoryOf("tenant1", "alice").size());

        // The retrieval blocks on results that arrive through the main looper, so it runs on
        // another thread while onBackgroundThread keeps turning the main looper.
        CallHistoryAccessor.CallHistoryEntry[] entries = onBackgroundThread(() ->
                CallHistoryAccessor.retrieveCallHistoryEntries(CallHistoryDisplayItem.SortType.DATE_DESC, 0, 10)).getResultOrNull();

        assertEquals(2, entries.length);
        assertEquals("0399999999", entries[0].getNumberToDialFromHistory());
        assertTrue(entries[0].isMissed());
        // missed passes -1 as the duration, so the call counts as not connected and has no connect
        // duration at all rather than zero.
        assertNull(entries[0].getConnectDuration());
        assertEquals("0312345678", entries[1].getNumberToDialFromHistory());
        assertEquals(CallDirection.INCOMING, entries[1].getDirection());
        assertFalse(entries[1].isMissed());
        assertEquals(Long.valueOf(42_000), entries[1].getConnectDuration());
        // the server knows the caller from its address book
        assertEquals("Taro Yamada", await(entries[1].getRemoteHistoryScreenInfo()));

        // entries[0] is the missed call; removing it leaves only the incoming call on the server.
        assertTrue(await(CallHistoryAccessor.deleteHistoryItem(entries[0])).getTaskSucceeded());
        assertEquals(1, crm.callHistoryOf("tenant1", "alice").size());
    }
}
