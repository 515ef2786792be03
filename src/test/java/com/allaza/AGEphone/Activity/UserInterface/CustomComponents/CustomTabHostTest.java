/*
 * Checks that each tab button switches the main activity's tab host. The profile first turns on
 * the multi-line tab, so all five buttons exist. The test clicks the buttons in turn. After each
 * click it checks the current tab type, the class of the view in the socket, that this view is
 * attached to the window, that the button is selected, and that the registered tab-changed
 * callback reported the step from the previous tab.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.ContactsView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.Dial.DialView;
import com.allaza.AGEphone.Activity.UserInterface.History.CallHistoryView;
import com.allaza.AGEphone.Activity.UserInterface.MultiLine.MultiLineView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(DeviceTestRunner.class)
public class CustomTabHostTest {

    @Test
    public void theTabButtonsShowEachTab() {
        // This build's profile with the multi-line tab.
        ProfileWith.load(Map.of(ProfileType.USE_MULTILINE_VIEW, true));
        Launcher launcher = AppStart.startRegistered();
        AGEphone activity = (AGEphone) launcher.currentActivity();
        List<String> changes = new ArrayList<>();
        UserInterface.addTabChangedCallback((oldTab, newTab) -> changes.add(oldTab + ">" + newTab));

        // Each row holds a button id, the tab type expected after the click, and the class of the
        // view expected in the socket. The order matters because each row's expected old tab is
        // the previous row's type.
        Object[][] tabs = {
                {R.id.TabButtonContacts, TabType.CONTACTS, ContactsView.class},
                {R.id.TabButtonHistory, TabType.HISTORY, CallHistoryView.class},
                {R.id.TabButtonMultiLine, TabType.MULTILINE, MultiLineView.class},
                {R.id.TabButtonSettings, TabType.SETTINGS, SettingsView.class},
                {R.id.TabButtonDial, TabType.DIALPAD, DialView.class},
        };
        // Read before the first click so the first callback check knows its old tab, for example
        // "DIALPAD>CONTACTS" if the app starts on the dial pad.
        TabType previous = UserInterface.getCurrentTabType();
        for (Object[] tab : tabs) {
            View button = activity.findViewById((Integer) tab[0]);
            button.performClick();
            // Lets the work posted by the click run before the state is checked.
            launcher.step();

            assertEquals(tab[1], UserInterface.getCurrentTabType());
            assertTrue(((Class<?>) tab[2]).isInstance(UserInterface.getCurrentSocketView()));
            assertTrue(((View) UserInterface.getCurrentSocketView()).isAttachedToWindow());
            assertTrue(button.isSelected());
            // Only the last callback entry is compared. If a click raised no callback, the
            // previous step's entry would remain and fail this check.
            assertEquals(previous + ">" + tab[1], changes.get(changes.size() - 1));
            previous = (TabType) tab[1];
        }
    }
}
