/*
 * Tests the CRM address book and CRM call history against a local CRM server with one account and
 * two contacts, one on the personal list and one on the company list. @Before loads a profile with
 * contact management in both processes, fills the server, starts and registers the app and then
 * selects the CRM as contact source; @After closes the server. pick() is the shared user path:
 * wait for the viewer, move its ViewPager to a page, wait for the contact's row to be drawn and
 * click it, which must finish the viewer. The tests then check what the pick led to: a call, a
 * number handed to a pending pick, contact details opened from a history entry, or an emptied
 * history.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm;

import static com.allaza.AGEphone.Activity.Data.DataTests.useTheCrm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.AddressBookViewerActivity;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListFragment;
import com.allaza.AGEphone.Activity.UserInterface.History.CallHistoryViewTest;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.AGEphone.host.ServiceProcess;
import com.allaza.agephonelibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import stubs.servers.crm.CrmServer;

/**
 * The CRM address book as the started app opens it (contacts tab, number picker, contact details) and the CRM call
 * history, reached through the CRM server stand-in.
 */
@RunWith(DeviceTestRunner.class)
public class AddressBookViewerTest {
    /**
     * Set fresh for each test by startWithTheCrm and closed by stopTheCrm.
     */
    private CrmServer crm;
    private Launcher launcher;
    private Activity main;


    @Before
    public void startWithTheCrm() throws Exception {
        // This build's profile with contact management (in both processes), whose settings offer the CRM as contact source.
        ProfileWith.load(Map.of(ProfileType.USE_CONTACT_MANAGEMENT, true));
        // The same flag is set in the service process by writing the static field by class and
        // field name.
        ServiceProcess.get().setStatic(AGEphoneProfile.class.getName(), "useContactManagement", true);
        crm = new CrmServer();
        crm.addAccount("tenant1", "alice", "secret");
        crm.addContact("personal", "Taro", "Yamada", "ACME", "03-1234-5678", "", "");
        crm.addContact("company", "Hanako", "Sato", "Sato Trading", "", "090-1111-2222", "");
        launcher = AppStart.startRegistered();
        main = launcher.currentActivity();
        // The CRM becomes the contact source only after the app is started and registered.
        useTheCrm(crm);
    }

    @After
    public void stopTheCrm() {
        crm.close();
    }

    /** The viewer comes up; the user opens the page and taps the contact; its result goes back to the app. */
    private void pick(int page, String firstName) {
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof AddressBookViewerActivity, 10_000));
        AddressBookViewerActivity viewer = (AddressBookViewerActivity) launcher.currentActivity();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        pager.setCurrentItem(page);
        // The step lets the page's fragment be created before instantiateItem is asked for it.
        launcher.step();
        ContactListFragment fragment = (ContactListFragment) pager.getAdapter().instantiateItem(pager, page);
        // A one-element array lets the lambda store the row it found, since a captured local must
        // be effectively final.
        View[] entry = new View[1];
        assertTrue(launcher.runUntil(() -> (entry[0] = shownEntry(fragment.getContactListView(), firstName)) != null, 10_000));
        ListView list = fragment.getContactListView();
        // The position comes from the row view, so the click carries the adapter position and id
        // of that same row.
        int position = list.getPositionForView(entry[0]);
        list.performItemClick(entry[0], position, list.getItemIdAtPosition(position));
        // The click alone must finish the viewer; the following step delivers its result to the
        // app.
        assertTrue(viewer.isFinishing());
        launcher.step();
    }

    /**
     * Only rows currently drawn are searched, and child i maps to adapter position
     * getFirstVisiblePosition() + i; a null list gives null, so runUntil keeps polling.
     */
    private static View shownEntry(ListView list, String firstName) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof ContactData && firstName.equals(((ContactData) item).getFirstName()))
                return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aContactPickedFromTheContactsTabIsCalled() {
        main.findViewById(R.id.TabButtonContacts).performClick();
        launcher.step();
        main.findViewById(R.id.ContactsViewAddressBookButton).performClick();
        launcher.step();

        // Page 0 holds the personal contact.
        pick(0, "Taro");

        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_TALKING, 10_000));
        // The dashes of 03-1234-5678 are dropped, so 0312345678 is the number actually dialled.
        assertEquals("0312345678", GlobalClassAccess.getConversationManager().getActiveConversation().getCallData(0).getDialedNumber());
    }

    @Test
    public void theNumberPickerReturnsTheOnlyNumberOfTheContact() {
        PendingOperation<Pair<ContactData, String>> picked = ContactAccessor.pickContactNumber(main);
        launcher.step();

        // Page 2 holds the company contact; its only number, 090-1111-2222, comes back as
        // 09011112222 with the dashes removed.
        pick(2, "Hanako");

        assertTrue(launcher.runUntil(picked::isDone, 10_000));
        assertEquals("Sato", picked.getCurrentValue().first.getLastName());
        assertEquals("09011112222", picked.getCurrentValue().second);
    }

    @Test
    public void theDetailsOfACalledContactOpenFromItsHistoryEntry() {
        CallHistoryViewTest.callAndHangUp(launcher, "0312345678");
        ListView history = CallHistoryViewTest.openHistory(launcher, "0312345678");
        CallHistoryDisplayItem entry = (CallHistoryDisplayItem) history.getItemAtPosition(0);
        // Waits for the entry's contact lookup to finish before its item menu is used.
        assertTrue(launcher.runUntil(() -> entry.getContactData().isDone(), 10_000));

        CallHistoryViewTest.chooseFromItemMenu(launcher, history, 0, R.string.view_contact);

        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof ContactDetailsViewerActivity, 10_000));
        TextView phone = launcher.currentActivity().findViewById(R.id.Phone);
        assertTrue(launcher.runUntil(() -> phone.isShown() && "0312345678".contentEquals(phone.getText()), 10_000));
    }

    @Test
    public void deleteAllEmptiesTheCrmCallHistoryAndItsList() {
        CallHistoryViewTest.callAndHangUp(launcher, "0312345678");
        ListView history = CallHistoryViewTest.openHistory(launcher, "0312345678");

        CallHistoryViewTest.deleteAll(launcher, history);
        // Checks the server too: the account's stored call history is empty, not only the list on
        // screen.
        assertEquals(0, crm.callHistoryOf("tenant1", "alice").size());
    }
}
