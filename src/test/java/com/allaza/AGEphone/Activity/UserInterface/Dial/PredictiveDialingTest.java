/*
 * Checks that digits typed on the dial pad make the top animator's prediction strip offer the
 * contacts whose numbers match, and that choosing one places a call. The first test registers an
 * account and types 0312. It expects two matches, picks Jiro from the list the strip's more button
 * opens, and checks that the app itself dials the digits. The second test goes through the EULA
 * and sound wizard without registering and types 090. Once confirmed, the sole match leaves as an
 * ACTION_CALL intent carrying the number as stored. listIn searches the dialog's view tree for its
 * list.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.Data.Contacts.PredictiveInfo;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.PredictiveDialView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.servers.androidcontacts.AndroidContactsProvider;

/** As the user types on the dial pad, the status strip offers the address book's contacts whose numbers match. */
@RunWith(DeviceTestRunner.class)
public class PredictiveDialingTest {

    @Test
    public void typedDigitsOfferTheMatchingContactsAndAChosenOneIsCalled() {
        // The contacts permission is granted before the app starts, so the app can read the
        // contacts placed in the provider below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Worked match: with dashes dropped, "0312" occurs in 0312345678 and 0312990000 but not in
        // 09011112222, so the strip's count must read 2.
        AndroidContactsProvider contacts = Robolectric.setupContentProvider(AndroidContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Taro", "Yamada", false, List.of("03-1234-5678"));
        contacts.addContact("Jiro", "Yamamoto", false, List.of("03-1299-0000"));
        contacts.addContact("Hanako", "Sato", false, List.of("090-1111-2222"));
        Launcher launcher = AppStart.startRegistered();
        DialView dialView = DialViewTest.openDialPad(launcher);
        // The strip and its count label are looked up once and then polled by the wait below.
        PredictiveDialView prediction = UserInterface.getTopAnimator().getPredicitionView();
        TextView count = prediction.findViewById(R.id.PredictiveContactCount);

        // Pressed in this order the buttons enter 0, 3, 1, 2.
        for (int id : new int[] {R.id.DialButton0, R.id.DialButton3, R.id.DialButton1, R.id.DialButton2})
            DialViewTest.press(launcher, dialView.findViewById(id));
        // Visibility and the count text are polled together, so the wait ends only when the strip
        // is showing and reads 2.
        assertTrue(launcher.runUntil(() -> prediction.isShown() && "2".equals(count.getText().toString()), 10000));

        // The more button opens a dialog, and step() lets it appear before its window is searched.
        prediction.findViewById(R.id.PredictiveViewInMore).performClick();
        launcher.step();
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The index stays -1 unless a row's PredictiveInfo name equals "Jiro Yamamoto"; with
        // duplicates the last match wins.
        int jiro = -1;
        for (int i = 0; i < list.getCount(); i++)
            if ("Jiro Yamamoto".equals(((PredictiveInfo) list.getItemAtPosition(i)).getName()))
                jiro = i;
        assertTrue("Jiro offered in the list", jiro >= 0);
        // performItemClick needs a row view, so the adapter builds one for that position; the id
        // argument is 0.
        list.performItemClick(list.getAdapter().getView(jiro, null, list), jiro, 0);

        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_TALKING, 10000));
        // The app dials Jiro's 03-1299-0000 as bare digits, unlike the second test, where the
        // phone app gets the number with its spaces.
        assertEquals("0312990000", GlobalClassAccess.getConversationManager().getActiveConversation().getCallData(0).getDialedNumber());
    }

    @Test
    public void withoutAnAccountAChosenContactIsCalledThroughThePhoneAppWithItsNumberAsWritten() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(AndroidContactsProvider.class, ContactsContract.AUTHORITY)
                .addContact("Hanako", "Sato", false, List.of("090 1111 2222"));
        // Leaving the EULA and sound wizard without the registered start means no account exists,
        // so a chosen contact is handed to the phone app.
        Launcher launcher = AppStart.startToEula();
        AppStart.acceptEula(launcher);
        AppStart.leaveSoundWizard(launcher);
        DialView dialView = DialViewTest.openDialPad(launcher);
        PredictiveDialView prediction = UserInterface.getTopAnimator().getPredicitionView();
        // "090" occurs only in Hanako's number, so she is the one contact offered.
        for (int id : new int[] {R.id.DialButton0, R.id.DialButton9, R.id.DialButton0})
            DialViewTest.press(launcher, dialView.findViewById(id));
        assertTrue(launcher.runUntil(prediction::isShown, 10000));

        // The strip itself is tapped, not its more button, because only one contact is offered.
        prediction.performClick();
        launcher.step();
        // the app asks before it hands the call to the phone app; read before the host would hand it back to the app
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button queued, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the call URI keeps the spaces of "090 1111 2222", the number
        // as written in the contact.
        assertEquals("090 1111 2222", call.getData().getSchemeSpecificPart());
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView met, or null when the tree holds none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
