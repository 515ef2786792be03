/*
 * Tests the +PhoneBook Cloud source, reached through a content provider registered under that
 * app's authority and filled with one contact. The first test calls the source directly to look up
 * Jiro by number and by the id the provider returned. The second turns on contact management,
 * switches the call history mode to this app, and then adds, lists, resolves, redials and deletes
 * calls. Its finally block always restores the OWN mode and turns contact management off.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import static com.allaza.AGEphone.Activity.Data.DataTests.await;
import static com.allaza.AGEphone.Activity.Data.DataTests.useContactManagement;
import static com.allaza.AGEphone.Activity.Data.DataTests.useTheApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;
import com.allaza.AGEphone.Activity.Data.CallHistory.FinishedCalls;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.AdditionalLookupParameters;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHistoryMode;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.servers.plusphonebookcloud.PlusPhoneBookCloudProvider;

/**
 * Contacts and call history kept by the +PhoneBook Cloud app (its provider stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class PlusPhoneBookCloudContactSourceTest {
    /**
     * The id the provider returned for Jiro, used for the lookup by id.
     */
    private String jiro;

    @Before
    public void installTheApp() {
        useTheApplication();
        // Registering under the app's authority lets the source's queries reach this provider.
        PlusPhoneBookCloudProvider provider = Robolectric.setupContentProvider(PlusPhoneBookCloudProvider.class, PlusPhoneBookCloudProvider.AUTHORITY);
        jiro = provider.addContact("Jiro", "Yamamoto", "Yamamoto Works", List.of("06-1111-2222"), List.of("jiro@example.com"));
    }

    @Test
    public void contactsAreFoundByNumberAndById() {
        // The undashed number matches the stored "06-1111-2222".
        ContactData byNumber = await(ContactAccessor.BuiltinContactSource.PLUS_PHONE_BOOK_CLOUD
                .loadContactInfoByPhoneNumber("0611112222", new AdditionalLookupParameters())).contactData;
        assertTrue(byNumber.isValid());
        assertEquals("Jiro", byNumber.getFirstName());
        assertEquals(List.of("jiro@example.com"), byNumber.getEmailAddresses());

        ContactData byId = await(ContactAccessor.BuiltinContactSource.PLUS_PHONE_BOOK_CLOUD
                .specificContactLookup(new ContactData.ContactUniqueIdentifier(jiro), new AdditionalLookupParameters())).contactData;
        assertEquals("Yamamoto Works", byId.getOrganization());
    }

    @Test
    public void callsGoToTheAppsHistory() {
        // This drops and recreates the CRM history tables, which this history also keeps its
        // records in.
        useContactManagement(true);
        try {
            // The mode is set directly; the contact source setting stays as it was.
            CallHistoryAccessor.setCallHistoryMode(CallHistoryMode.PLUS_PHONE_BOOK_CLOUD);
            assertTrue(await(CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("0611112222", 1_700_000_000_000L, 5000))).getTaskSucceeded());
            assertTrue(await(CallHistoryAccessor.addCallToHistory(FinishedCalls.incoming("0399999999", 1_700_000_100_000L, 5000))).getTaskSucceeded());

            // Here the retrieval is called straight from the test thread.
            CallHistoryAccessor.CallHistoryEntry[] entries =
                    CallHistoryAccessor.retrieveCallHistoryEntries(CallHistoryDisplayItem.SortType.DATE_DESC, 0, 10).getResultOrNull();
            assertEquals(2, entries.length);
            // The incoming call started 100 000 ms later, so it comes first.
            assertEquals(CallDirection.INCOMING, entries[0].getDirection());
            // The outgoing call went to Jiro's number, so its entry resolves to his name.
            assertEquals("Jiro Yamamoto", await(entries[1].getRemoteHistoryScreenInfo()));
            // The redial number is the latest outgoing call, not the latest call overall.
            assertEquals("0611112222", await(CallHistoryAccessor.retrieveRedialNumber()));

            assertTrue(await(CallHistoryAccessor.deleteHistoryItem(entries[0])).getTaskSucceeded());
            assertEquals(1, CallHistoryAccessor.retrieveCallHistoryEntries(CallHistoryDisplayItem.SortType.DATE_DESC, 0, 10).getResultOrNull().length);
        } finally {
            // Running in finally, this leaves OWN mode and contact management off for later tests
            // even when an assertion fails.
            CallHistoryAccessor.setCallHistoryMode(CallHistoryMode.OWN);
            useContactManagement(false);
        }
    }
}
