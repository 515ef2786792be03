/*
 * Tests the PhoneAppli source directly as an enum constant, without making it the current source.
 * Setup starts the server with one account and one person, writes the domain, account, device and
 * password settings in a single change set, and then passes the changed path to the source as
 * ContactAccessor would. The tests look up a caller and its picture, get an invalid contact for an
 * unknown number, and upload two finished calls, which the server records as report strings.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import static com.allaza.AGEphone.Activity.Data.DataTests.await;
import static com.allaza.AGEphone.Activity.Data.DataTests.until;
import static com.allaza.AGEphone.Activity.Data.DataTests.useTheApplication;
import static com.allaza.AGEphone.Activity.Data.DataTests.writeGlobalSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allaza.AGEphone.Activity.Data.CallHistory.FinishedCalls;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.AdditionalLookupParameters;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;

import stubs.servers.phoneappli.PhoneAppliServer;

/**
 * The PhoneAppli source against the PhoneAppli server stand-in the settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppliContactSourceTest {
    /**
     * The picture is painted in this RGB colour, and the test compares a pixel against it with the
     * alpha bits masked off.
     */
    private static final int PICTURE_COLOR = 0x3366CC;
    private PhoneAppliServer phoneAppli;

    @Before
    public void pointTheSourceAtTheServer() throws Exception {
        useTheApplication();
        phoneAppli = new PhoneAppliServer();
        phoneAppli.addAccount("account1", "secret");
        // One person with a full name, a number, two groups and the picture colour.
        phoneAppli.addPerson("Hanako Sato", "0312345678", List.of("Sales", "Tokyo"), PICTURE_COLOR);

        // Writing the settings does not by itself reach this source, since it is not current; the
        // following onSettingsBeingUpdated call passes it the changed domain path.
        writeGlobalSettings(
                GlobalSettingPath.CONTACTS_PHONE_APPLI_DOMAIN, phoneAppli.baseUrl(),
                GlobalSettingPath.CONTACTS_PHONE_APPLI_ACCOUNT_ID, "account1",
                GlobalSettingPath.CONTACTS_PHONE_APPLI_DEVICE_ID, "device1",
                GlobalSettingPath.CONTACTS_PHONE_APPLI_PASSWORD, "secret");
        // what ContactAccessor hands the source in use when these settings change
        ContactAccessor.BuiltinContactSource.PHONE_APPLI.onSettingsBeingUpdated(Set.of(GlobalSettingPath.CONTACTS_PHONE_APPLI_DOMAIN.toString()));
    }

    @After
    public void stopTheServer() {
        // The source setting was never changed, so only the server needs closing.
        phoneAppli.close();
    }

    @Test
    public void aCallerIsLookedUpWithItsPicture() {
        // The lookup goes to the source itself, not through ContactAccessor's current source.
        ContactAccessor.SpecificContactLookupResult caller = await(ContactAccessor.BuiltinContactSource.PHONE_APPLI
                .loadContactInfoByPhoneNumber("0312345678", new AdditionalLookupParameters()));

        assertTrue(caller.lookupSucceeded);
        assertTrue(caller.contactData.isValid());
        // The full name arrives in the first name, and the two groups are joined with ", " into
        // the organization.
        assertEquals("Hanako Sato", caller.contactData.getFirstName());
        assertEquals("Sales, Tokyo", caller.contactData.getOrganization());

        ContactAccessor.PictureLookupResult picture = await(ContactAccessor.BuiltinContactSource.PHONE_APPLI
                .contactPictureLookup(caller.contactData.getPictureUri()));
        assertTrue(picture.lookupSucceeded);
        // getPixel returns ARGB, so & 0xFFFFFF drops the alpha before comparing with 0x3366CC.
        assertEquals(PICTURE_COLOR, picture.bitmapOrNull.getPixel(8, 8) & 0xFFFFFF);

        ContactAccessor.SpecificContactLookupResult anonymous = await(ContactAccessor.BuiltinContactSource.PHONE_APPLI
                .loadContactInfoByPhoneNumber("0399999999", new AdditionalLookupParameters()));
        // An unknown number is a successful lookup with an invalid contact, not an error.
        assertTrue(anonymous.lookupSucceeded);
        assertFalse(anonymous.contactData.isValid());
    }

    @Test
    public void placedAndReceivedCallsAreReportedToTheServer() {
        // A fresh instance, so the upload needs no current source or call history mode.
        PhoneAppliContactSource source = new PhoneAppliContactSource();

        source.uploadToCallHistory(FinishedCalls.outgoing("0312345678", 1_700_000_000_000L, 30_000));
        source.uploadToCallHistory(FinishedCalls.incoming("0398765432", 1_700_000_100_000L, 30_000));

        // The uploads finish asynchronously; until turns the main looper until the server has
        // received both reports.
        until(() -> phoneAppli.reportedCalls().size() == 2);
        // Outgoing calls are reported as "calling local->remote" and incoming ones as "called
        // remote->local"; a Set is compared because the order of arrival is not fixed.
        assertEquals(Set.of("calling " + FinishedCalls.LOCAL_NUMBER + "->0312345678", "called 0398765432->" + FinishedCalls.LOCAL_NUMBER),
                Set.copyOf(phoneAppli.reportedCalls()));
    }
}
