/*
 * Drives the contacts tab's speed-dial buttons with Robolectric. startWithContact registers a
 * contacts provider holding one contact, starts a registered app and opens the contacts tab.
 * fillFirstButton taps the first empty button, answers the pick intent that the tap starts with
 * the contact's URI, and waits for the button's label to fill. Each test then taps or long-presses
 * that button and reads the dialled number back from the call and conversation managers. The
 * launcher field is set only by startWithContact, so that helper must run before the others.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;

import com.allaza.AGEphone.Helper.GlobalClassAccess;



import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.androidcontacts.AndroidContactsProvider;

/** The speed-dial buttons of the contacts tab: filled from the address book's picker, a tap calls, a long press offers a menu. */
@RunWith(DeviceTestRunner.class)
public class FriendButtonTest {

    private Launcher launcher;

    /** Starts with an address book holding the contact; returns the contact's URI as the picker hands it back. */
    private Uri startWithContact(String givenName, String familyName, List<String> numbers) {
        // The grant comes before the provider is set up and the app is started, so the permission
        // is already held when the contacts tab first reads contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AndroidContactsProvider contacts = Robolectric.setupContentProvider(AndroidContactsProvider.class, ContactsContract.AUTHORITY);
        // The returned row id becomes the last segment of the URI built below.
        long id = contacts.addContact(givenName, familyName, false, numbers);
        launcher = AppStart.startRegistered();
        UserInterface.openView(TabType.CONTACTS);
        launcher.step();
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    /** The first button of the first page. */
    private FriendButton firstButton(View view) {
        // Depth-first search in child order that stops at the first button whose contact index is
        // 0; it returns null when the tree holds none.
        if (view instanceof FriendButton && ((FriendButton) view).getContactIndex() == 0)
            return (FriendButton) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FriendButton found = firstButton(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The user taps the empty first button and picks the contact in the address book app. */
    private FriendButton fillFirstButton(Uri contact) {
        // This needs startWithContact to have set launcher and opened the contacts tab.
        FriendButton button = firstButton(launcher.currentActivity().findViewById(R.id.FriendButtonContainerPager));
        button.findViewById(R.id.Button).performClick();
        launcher.step();
        Activity main = launcher.currentActivity();
        // The tap must have started an activity for result; the assert checks that it is the pick
        // action.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Delivers the picked URI to the main activity as if the address book app had returned it.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
        TextView name = button.findViewById(R.id.Text);
        // The label fills only after the result has been processed, so this polls up to 10000
        // rather than checking at once.
        assertTrue(launcher.runUntil(() -> name.isShown() && name.getText().length() > 0, 10000));
        return button;
    }

    private void assertCalls(String number) {
        // Waits until a call is talking, then checks the first call of the active conversation.
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_TALKING, 10000));
        assertEquals(number, GlobalClassAccess.getConversationManager().getActiveConversation().getCallData(0).getDialedNumber());
    }

    @Test
    public void aTapOnTheButtonOfAPickedContactCallsIt() {
        FriendButton button = fillFirstButton(startWithContact("Taro", "Yamada", List.of("03-1234-5678")));
        // The label joins the given and family names with a space.
        assertEquals("Taro Yamada", ((TextView) button.findViewById(R.id.Text)).getText().toString());

        button.findViewById(R.id.Button).performClick();
        // The hyphens of "03-1234-5678" are gone from the dialled number.
        assertCalls("0312345678");
    }

    @Test
    public void aLongPressOffersACallToEachNumberOfTheContact() {
        // Two numbers, so the long-press menu must list more than one call entry.
        FriendButton button = fillFirstButton(startWithContact("Hanako", "Sato", List.of("090-1111-2222", "06-5555-6666")));

        button.findViewById(R.id.Button).performLongClick();
        launcher.step();
        ArrayList<View> entries = new ArrayList<>();
        // Entries are matched by the call text built from call_format_string with the second
        // number's digits, "0655556666".
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(entries,
                RuntimeEnvironment.getApplication().getString(R.string.call_format_string, "0655556666"), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match means that number is offered once.
        assertEquals(1, entries.size());
        entries.get(0).performClick();
        assertCalls("0655556666");
    }
}
