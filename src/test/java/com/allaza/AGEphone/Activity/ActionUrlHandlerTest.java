/*
 * Device test that enables action URLs in the profile and walks from the main screen through three
 * settings pages. It sets an incoming-call URL containing %rid% and saves it. It then simulates an
 * incoming call and checks that a WebActivity opens with the number in place of %rid%.
 */
package com.allaza.AGEphone.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsActionUrlView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.EditTextSettingWidget;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

/** An action URL set on its settings page opens, with the caller's number in it, when a call comes in. */
@RunWith(DeviceTestRunner.class)
public class ActionUrlHandlerTest {

    /** Taps the view and waits until another settings page is in front. */
    private static SettingsActivity open(Launcher launcher, View button) {
        // Captured before the click, so the wait below can tell the new page from the current one.
        Activity before = launcher.currentActivity();
        button.performClick();
        // Waits, up to the 10_000 limit, for a different activity that is also a SettingsActivity;
        // otherwise assertTrue fails.
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() != before && launcher.currentActivity() instanceof SettingsActivity, 10_000));
        return (SettingsActivity) launcher.currentActivity();
    }

    @Test
    public void theIncomingCallUrlOpensWithTheCallersNumberWhenACallComesIn() {
        // This build's profile with the action URL settings offered.
        ProfileWith.load(Map.of(ProfileType.USE_ACTION_URL, true));
        Launcher launcher = AppStart.startRegistered();
        Activity main = launcher.currentActivity();
        main.findViewById(R.id.TabButtonSettings).performClick();
        launcher.step();
        SettingsActivity details = open(launcher, main.findViewById(R.id.Line2Button1));
        SettingsActivity general = open(launcher, details.findViewById(R.id.SettingsDetailsViewGeneralButton));
        SettingsActivity actionUrls = open(launcher, general.findViewById(R.id.SettingsGeneralViewSettingActionUrlButton));
        assertTrue(actionUrls.getSettingsSubView() instanceof SettingsActionUrlView);
        ((EditTextSettingWidget) actionUrls.findViewById(R.id.SettingWidgetActionUrlIncoming)).getTextView()
                .setText("http://127.0.0.1:8080/lookup?from=%rid%");
        // Saving must bring back the general page, which the next line checks before the call is
        // simulated.
        actionUrls.handleSettingsHeaderDoneButtonPressed();
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() == general, 10_000));

        AppStart.incomingCall("0311112222");
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof WebActivity, 10_000));
        // The expected string is the configured URL with %rid% replaced by the number given to
        // incomingCall(), so "from=%rid%" becomes "from=0311112222".
        assertEquals("http://127.0.0.1:8080/lookup?from=0311112222", launcher.currentActivity().getIntent().getDataString());
    }
}
