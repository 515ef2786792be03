/*
 * Tests the device address book, which ContactAccessor uses when no other source has been chosen.
 * Setup grants contact reading, registers the contacts provider under the system contacts
 * authority and adds three people, one of them a favourite with a "#100" service number. The tests
 * find a caller from the SIP URIs of a call, look up service and unknown numbers, and search by
 * name words, by partial digits and with an empty string.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import static com.allaza.AGEphone.Activity.Data.DataTests.await;
import static com.allaza.AGEphone.Activity.Data.DataTests.useTheApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import com.allaza.AGEphone.Activity.Data.CallHistory.RemoteUserInfo;
import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;
import com.allaza.AGEphone.Helper.CallInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;

import stubs.servers.androidcontacts.AndroidContactsProvider;

/**
 * The device's address book (the contacts provider stand-in) as the default contact source.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAddressBookContactSourceTest {
    @Before
    public void fillTheAddressBook() {
        useTheApplication();
        // Reading contacts is granted to the Robolectric application so that the source may query
        // the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under ContactsContract.AUTHORITY lets queries aimed at the device contacts
        // reach this provider.
        AndroidContactsProvider contacts = Robolectric.setupContentProvider(AndroidContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Taro", "Yamada", false, List.of("03-1234-5678"));
        // Hanako is a favourite and has two numbers, one of them the service number "#100".
        contacts.addContact("Hanako", "Sato", true, List.of("090-1111-2222", "#100"));
        contacts.addContact("Jiro", "Yamamoto", false, List.of("06-5555-6666"));
        // No source setting is written, so the current source is the built-in default, the Android
        // address book.
        assertEquals(ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK, ContactAccessor.getCurrentContactSource());
    }

    @Test
    public void theCallersNameIsFoundByTheNumberOfTheCall() {
        // The remote party is given as SIP URIs whose user part is the number, as a call would
        // report it.
        RemoteUserInfo caller = new RemoteUserInfo(new ParsedSipUri("sip:0312345678@pbx.example"),
                new ParsedSipUri("sip:0312345678@pbx.example"), new ParsedSipUri(""), "", "");

        ContactData contact = await(CallInfoUtils.getContactInfoFromAddressBook(caller));

        assertTrue(contact.isValid());
        assertEquals("Taro", contact.getFirstName());
        assertEquals("Yamada", contact.getLastName());
        // The stored "03-1234-5678" is returned without dashes.
        assertEquals(List.of("0312345678"), contact.getPhoneNumbers());
    }

    @Test
    public void serviceNumbersAndUnknownNumbersAreLookedUpToo() {
        ContactData service = await(ContactAccessor.specificContactLookupByPhoneNumberOrDefault("#100")).contactData;
        assertTrue(service.isValid());
        assertEquals("Hanako", service.getFirstName());
        assertTrue(service.isFavorite());

        // An unknown number still counts as a successful lookup here, but the contact it returns
        // is not valid.
        ContactAccessor.SpecificContactLookupResult unknown = await(ContactAccessor.specificContactLookupByPhoneNumberOrDefault("0999999999"));
        assertTrue(unknown.lookupSucceeded);
        assertFalse(unknown.contactData.isValid());
    }

    @Test
    public void contactsAreSearchedByNameWordsAndNumberAndListed() {
        assertEquals(Set.of("Taro Yamada", "Jiro Yamamoto"), AgephoneCrmContactSourceTest.names(await(ContactAccessor.contactLookup("yama")).contactData));
        // Two words narrow the result: "taro yama" matches only Taro Yamada.
        assertEquals(Set.of("Taro Yamada"), AgephoneCrmContactSourceTest.names(await(ContactAccessor.contactLookup("taro yama")).contactData));
        // A partial run of digits matches the dashed "090-1111-2222".
        assertEquals(Set.of("Hanako Sato"), AgephoneCrmContactSourceTest.names(await(ContactAccessor.contactLookup("0901111")).contactData));
        // An empty search lists all three contacts.
        assertEquals(3, await(ContactAccessor.contactLookup("")).contactData.length);
    }
}
