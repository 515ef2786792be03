/*
 * Opens settings pages the way a user would and checks which sub view each shows. open taps a
 * button and waits for a new SettingsActivity in front, and openDetails reaches the details menu
 * from the main screen's settings tab; DialingRulesTest uses both. The first test walks every
 * visible details button, returning with Done after each; the second stores an account value
 * through Done.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(DeviceTestRunner.class)
public class SettingsPagesTest {

    /** Taps the view and waits until a settings page other than the one in front comes up. */
    static SettingsActivity open(Launcher launcher, View button) {
        // The page in front is kept so that a tap made from a settings page is not satisfied by
        // that page itself: the wait needs a different activity that is also a SettingsActivity.
        Activity before = launcher.currentActivity();
        button.performClick();
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() != before && launcher.currentActivity() instanceof SettingsActivity, 10000));
        return (SettingsActivity) launcher.currentActivity();
    }

    /** Settings tab -> Details: the details menu of the current profile. */
    static SettingsActivity openDetails(Launcher launcher) {
        Activity main = launcher.currentActivity();
        main.findViewById(R.id.TabButtonSettings).performClick();
        launcher.step();
        // Line2Button1 on the settings tab opens the details menu; the sub view check confirms the
        // right page came up.
        SettingsActivity details = open(launcher, main.findViewById(R.id.Line2Button1));
        assertTrue(details.getSettingsSubView() instanceof SettingsDetailsView);
        return details;
    }


    @Test
    public void everyPageOfTheDetailsMenuOpens() {
        // This build's profile with contact management and parking, whose pages the details menu then offers.
        ProfileWith.load(Map.of(ProfileType.USE_CONTACT_MANAGEMENT, true,
                ProfileType.USE_PARK_FUNCTIONALITY, true));
        Launcher launcher = AppStart.startRegistered();
        SettingsActivity details = openDetails(launcher);

        // LinkedHashMap keeps the buttons in insertion order, so the pages open in the order
        // listed.
        Map<Integer, Class<?>> pages = new LinkedHashMap<>();
        pages.put(R.id.SettingsDetailsViewAccountButton, GenericSettingSubviewWrapper.class);
        pages.put(R.id.SettingsDetailsViewDialingRulesButton, SettingsDialingRules.class);
        pages.put(R.id.SettingsDetailsViewNetworkButton, NetworkView.class);
        pages.put(R.id.SettingsDetailsViewSipButton, SettingsSipView.class);
        pages.put(R.id.SettingsDetailsViewMediaButton, SettingsMediaView.class);
        pages.put(R.id.SettingsDetailsViewContactManagementButton, SettingsContactManagementAndHistoryView.class);
        pages.put(R.id.SettingsDetailsViewGeneralButton, SettingsGeneralView.class);
        pages.put(R.id.SettingsDetailsViewPowerButton, SettingsPowerView.class);
        pages.put(R.id.SettingsDetailsViewParkSettingsButton, SettingsParkView.class);
        // Counts the pages actually opened: 9 buttons are listed and the final check expects 8.
        int opened = 0;
        for (Map.Entry<Integer, Class<?>> page : pages.entrySet()) {
            View button = details.findViewById(page.getKey());
                // A button the profile does not offer is not visible, so its page is skipped and
                // not counted.
                if (button.getVisibility() != View.VISIBLE)
                continue;
            opened++;
            SettingsActivity pageActivity = open(launcher, button);
            // The sub view's class name is the failure message, telling which page came up
            // instead.
            assertTrue(pageActivity.getSettingsSubView().getClass().getName(), page.getValue().isInstance(pageActivity.getSettingsSubView()));

            pageActivity.handleSettingsHeaderDoneButtonPressed();
            // Done must bring the details menu back to the front before the next button is looked
            // up on it.
            assertTrue(launcher.runUntil(() -> launcher.currentActivity() == details, 10000));
        }
        // all but the power page, which only a debug build offers
        assertEquals(8, opened);
    }

    @Test
    public void anAccountValueTypedOnTheAccountPageIsStoredWithDone() {
        Launcher launcher = AppStart.startRegistered();
        SettingsActivity details = openDetails(launcher);
        SettingsActivity account = open(launcher, details.findViewById(R.id.SettingsDetailsViewAccountButton));

        ((EditText) account.findViewById(R.id.EditAccountUserId)).setText("alice");
        // Done both closes the account page and stores what was typed.
        account.handleSettingsHeaderDoneButtonPressed();

        assertTrue(launcher.runUntil(() -> launcher.currentActivity() == details, 10000));
        // The stored value is polled on its own, for up to 10000, after the details menu is back.
        assertTrue(launcher.runUntil(() -> "alice".equals(storedUserId()), 10000));
    }

    /**
     * Wraps the checked exception of the read in AssertionError so it can be called from a
     * runUntil lambda.
     */
    private static String storedUserId() {
        try {
            return ApplicationBase.getSettingsAccessor().readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_USER_ID);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
