/*
 * Tests the CRM address book through ContactAccessor once useTheCrm has made the CRM the current
 * source with alice's account. Setup adds three contacts and a Sales group that holds Taro and
 * Jiro, and it keeps the ids it needs for lookups by id. The tests cover login and a refused
 * password, search by name, group listing with contact counts, the search mode passed down for
 * groups and group members, lookups by id and by phone number, and the not-found error for unknown
 * numbers. Teardown resets the source setting and closes the server.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import static com.allaza.AGEphone.Activity.Data.DataTests.await;
import static com.allaza.AGEphone.Activity.Data.DataTests.until;
import static com.allaza.AGEphone.Activity.Data.DataTests.useTheCrm;
import static com.allaza.AGEphone.Activity.Data.DataTests.useTheApplication;
import static com.allaza.AGEphone.Activity.Data.DataTests.writeGlobalSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.AdditionalLookupParameters;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.agephonecrmapi.AGEphoneCrmApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import stubs.servers.crm.CrmServer;

/**
 * The CRM address book, reached through the CRM server stand-in the settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public class AgephoneCrmContactSourceTest {
    private CrmServer crm;
    /**
     * The ids the server returned for Hanako and for the Sales group, kept so the tests can look
     * them up directly.
     */
    private int hanako;
    private int sales;

    @Before
    public void switchToTheCrm() throws Exception {
        useTheApplication();
        crm = new CrmServer();
        crm.addAccount("tenant1", "alice", "secret");
        int taro = crm.addContact("personal", "Taro", "Yamada", "ACME", "03-1234-5678", "", "");
        // Hanako's only number is in the second number field, and she is not added to Sales.
        hanako = crm.addContact("company", "Hanako", "Sato", "Sato Trading", "", "090-1111-2222", "");
        int jiro = crm.addContact("personal", "Jiro", "Yamamoto", "", "06-5555-6666", "", "");
        sales = crm.addGroup("Sales");
        // Taro and Jiro are the only members of Sales, which is why its count is 2 when nothing
        // narrows the search.
        crm.addContactToGroup(taro, sales);
        crm.addContactToGroup(jiro, sales);

        useTheCrm(crm);
    }

    @After
    public void stopTheCrm() throws Exception {
        writeGlobalSettings(GlobalSettingPath.CONTACTS_CURRENT_CONTACT_SOURCE, ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK.name());
        crm.close();
    }

    @Test
    public void theSourceLogsInAndAWrongPasswordIsRefused() throws Exception {
        // useTheCrm wrote the source setting during setup, so the CRM is already current.
        assertEquals(ContactAccessor.BuiltinContactSource.AGEPHONE_CRM, ContactAccessor.getCurrentContactSource());
        // Login runs asynchronously, and until turns the main looper until the client reports that
        // it is logged in.
        until(() -> AGEphoneCrmApi.getClient().isLoggedIn());

        // Only the password setting changes; the next lookup then fails with an authentication
        // error and leaves the client logged out.
        writeGlobalSettings(GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD, "wrong");

        ContactAccessor.ContactLookupResult result = await(ContactAccessor.contactLookup("Sato"));
        assertFalse(result.lookupSucceeded);
        assertTrue(result.errorOrNull instanceof CrmErrors.CrmAuthenticationError);
        assertFalse(AGEphoneCrmApi.getClient().isLoggedIn());
    }

    @Test
    public void theAddressBookAndItsGroupsAreBrowsed() {
        // "yama" matches both Yamada and Yamamoto regardless of case, but not Hanako Sato.
        ContactAccessor.ContactLookupResult contacts = await(ContactAccessor.contactLookup("yama"));
        assertTrue(contacts.lookupSucceeded);
        assertEquals(Set.of("Taro Yamada", "Jiro Yamamoto"), names(contacts.contactData));

        // Page 0 of the groups, with include_contacts_count asking the server to fill in the
        // member counts.
        ContactAccessor.GroupLookupResult groups = await(ContactAccessor.groupLookup(0,
                new AdditionalLookupParameters(Pair.create("include_contacts_count", "true"))));
        assertEquals(1, groups.groupData.length);
        assertEquals("Sales", groups.groupData[0].getName());
        assertEquals(2, groups.groupData[0].getContactsInGroupCount());

        ContactAccessor.ContactsInGroupLookupResult members = await(ContactAccessor.contactsInGroupLookup(
                groups.groupData[0].getUniqueIdentifier(), 0, new AdditionalLookupParameters()));
        assertEquals(Set.of("Taro Yamada", "Jiro Yamamoto"), names(members.contactData));

        // Hanako's server id, turned into a string, serves as the contact's unique identifier.
        ContactAccessor.SpecificContactLookupResult one = await(ContactAccessor.specificContactLookupByIdOrDefault(
                new ContactData.ContactUniqueIdentifier(String.valueOf(hanako))));
        assertEquals("Sato Trading", one.contactData.getOrganization());
        // The number was stored as "090-1111-2222" and comes back without dashes.
        assertEquals("09011112222", one.contactData.getPhoneNumbers().get(0));
    }

    @Test
    public void groupsAreSearchedInTheModeTheAddressBookViewerPasses() {
        // "moto" lies inside "Yamamoto": found only when the contained mode reaches the server
        AdditionalLookupParameters contains = new AdditionalLookupParameters(
                Pair.create("contacts_search_string", "moto"),
                Pair.create("contacts_search_mode", "CONTAINS"),
                Pair.create("include_contacts_count", "true"));

        // In CONTAINS mode "moto" matches inside "Yamamoto", so Sales is listed with a count of 1
        // (Jiro only) instead of 2.
        ContactAccessor.GroupLookupResult groups = await(ContactAccessor.groupLookup(0, contains));
        assertEquals(1, groups.groupData.length);
        assertEquals(1, groups.groupData[0].getContactsInGroupCount());

        // The same text in BEGINS_WITH mode matches no member's name, so the result is empty; this
        // shows the mode really reaches the server.
        ContactAccessor.ContactsInGroupLookupResult members = await(ContactAccessor.contactsInGroupLookup(
                new GroupData.GroupUniqueIdentifier(String.valueOf(sales)), 0, new AdditionalLookupParameters(
                        Pair.create("contacts_search_string", "moto"), Pair.create("contacts_search_mode", "BEGINS_WITH"))));
        assertEquals(0, members.contactData.length);
    }

    @Test
    public void aCallerIsFoundByNumber() {
        // The undashed number matches Taro's "03-1234-5678".
        ContactAccessor.SpecificContactLookupResult caller = await(ContactAccessor.specificContactLookupByPhoneNumberOrDefault("0312345678"));
        assertTrue(caller.lookupSucceeded);
        assertEquals("Taro", caller.contactData.getFirstName());
        assertEquals("Yamada", caller.contactData.getLastName());

        // Unlike the Android address book, this source reports an unknown number as a failed
        // lookup that carries a CrmNotFoundError.
        ContactAccessor.SpecificContactLookupResult stranger = await(ContactAccessor.specificContactLookupByPhoneNumberOrDefault("0999999999"));
        assertFalse(stranger.lookupSucceeded);
        assertTrue(stranger.errorOrNull instanceof CrmErrors.CrmNotFoundError);
    }

    /**
     * The names go into a TreeSet, so comparisons with Set.of ignore order and duplicates; the
     * address book test reuses this helper.
     */
    static Set<String> names(ContactData[] contacts) {
        Set<String> names = new TreeSet<>();
        for (ContactData contact : contacts) {
            names.add(contact.getFirstName() + " " + contact.getLastName());
        }
        return names;
    }
}
