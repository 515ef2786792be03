/*
 * Tests the prepaid card profile against a stub login server. One test drives the UI from profile
 * management through the activation screen; the other calls the profile's activity-result handler
 * directly inside a RunningSettings environment. Both point the login client at the stub by
 * writing its URL into the global login server setting before any activation. They then poll the
 * profile's account domain, which holds the card's domain after a successful login and an empty
 * string once the account is taken back.
 */
package com.allaza.AGEphone.Brastel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement.ProfileManagementTest;
import com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement.SettingsProfileView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.RunningSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.servers.brastel.BrastelLoginServer;

@RunWith(DeviceTestRunner.class)
public class BrastelSettingsProfileTest {

    /**
     * What the card activation screen hands the profile after the user entered code and PIN.
     */
    private static void activate(BrastelSettingsProfile card, String code, String pin) {
        // The intent's action is the name of the CONDUCT_ACTIVATION result type, and the code and
        // PIN go in as extras. Their keys are the ones the login client's identifier set maps for
        // LOGIN_CODE and LOGIN_PIN.
        Intent activation = new Intent(BrastelCardActivation.BrastelActivityResultType.CONDUCT_ACTIVATION.toString());
        activation.putExtra(BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.get(BrastelLoginClient.BrastelResultType.LOGIN_CODE), code);
        activation.putExtra(BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.get(BrastelLoginClient.BrastelResultType.LOGIN_PIN), pin);
        // RESULT_OK makes the profile process the activation. The outcome shows up only in the
        // stored settings, so callers poll the domain afterwards.
        card.handleActivityResult(Activity.RESULT_OK, activation);
    }

    /**
     * Any exception from the read becomes null, so a read that throws counts as not yet matching
     * in the polling lambdas. Those lambdas compare a literal with equals, which accepts null.
     */
    private static String domainOf(SettingsAccessor accessor, ProfileUniqueIdentifier profile) {
        try {
            return accessor.readProfileStringValue(profile, ProfileSettingPath.ACCOUNT_DOMAIN);
        } catch (Exception e) {
            return null;
        }
    }

    /** The profile management list's entry of the profile with that name, or null. */
    private static View entryOf(View list, String name) {
        // Checks each SettingsProfileView under the list, comparing its ProfileNameByUser text
        // with contentEquals because getText returns a CharSequence. The first match is returned,
        // so with duplicate names the earliest entry found wins.
        for (View entry : ProfileManagementTest.find(list, SettingsProfileView.class))
            if (name.contentEquals(((TextView) entry.findViewById(R.id.ProfileNameByUser)).getText()))
                return entry;
        return null;
    }

    @Test
    public void aNewPrepaidCardProfileOpensTheActivationScreenWhoseKnownCardGivesTheProfileItsSipAccount() throws Exception {
        // Try-with-resources closes the stub server at the end, even when an assertion fails.
        try (BrastelLoginServer server = new BrastelLoginServer()) {
            // One known card: code 12345678 with PIN 4321, followed by the account fields the
            // assertions below expect (user id, password, domain, proxy, registrar, display name).
            server.addCard("12345678", "4321", "8150001", "card-secret", "voip.example.net", "proxy.example.net",
                    "registrar.example.net", "Prepaid 8150001");
            Launcher launcher = AppStart.startRegistered();
            SettingsAccessor accessor = ApplicationBase.getSettingsAccessor();
            // The URL is written before the profile exists, so the login the activation screen
            // triggers reaches this stub.
            accessor.writeGlobalValue(accessor.getIndexedPath(BrastelLoginClient.LOGIN_SERVER_URL_SETTING_PATH), server.loginUrl());

            View list = ProfileManagementTest.openProfileManagement(launcher).findViewById(R.id.SettingsProfilesList);
            ProfileManagementTest.newProfile(launcher, list, "Brastel prepaid card", "Card");
            // A one-element array lets the lambda, which may only capture effectively final
            // locals, hand the found entry out.
            View[] entry = new View[1];
            // The new entry appears asynchronously, so runUntil polls for up to 10000 ms.
            assertTrue(launcher.runUntil(() -> (entry[0] = entryOf(list, "Card")) != null, 10_000));
            // a tap makes it the active profile, which has no card yet: the activation screen comes up
            entry[0].performClick();
            assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof BrastelCardActivation, 10_000));
            Activity screen = launcher.currentActivity();
            ((EditText) screen.findViewById(R.id.BrastelCode)).setText("12345678");
            ((EditText) screen.findViewById(R.id.BrastelPin)).setText("4321");
            screen.findViewById(R.id.BrastelOkButton).performClick();

            // the screen closes with the card's account as its result, which the profile applies
            ProfileUniqueIdentifier cardId = SettingsProfileRepository.getCurrentProfileUniqueId();
            // Both conditions are waited for, because the account is written after the activation
            // screen has closed.
            assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof SettingsActivity
                    && "voip.example.net".equals(domainOf(accessor, cardId)), 10_000));
            assertEquals("Card", SettingsProfileRepository.getProfile(cardId).getProfileNameByUser());
            // The single OK tap produced exactly one login request at the server.
            assertEquals(1, server.loginCount());
            assertEquals("8150001", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_USER_ID));
            assertEquals("card-secret", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_PASSWORD));
            assertEquals("proxy.example.net", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_PROXY));
            assertEquals("registrar.example.net", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_REGISTRAR));
            assertEquals("Prepaid 8150001", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_DISPLAY_NAME));
        }
    }

    @Test
    public void aWrongPinForgetsTheCardWhileAnUnreachableServerKeepsIt() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            // Creates a profile from the "brastel" template named Card. The idle call lets pending
            // work finish before its id is read and it is activated.
            BrastelSettingsProfile card = (BrastelSettingsProfile) SettingsTemplateRepository.instantiateProfile("brastel", "Card");
            RunningSettings.idle();
            ProfileUniqueIdentifier cardId = card.getUniqueProfileIdentifier();
            SettingsProfileRepository.activateProfile(cardId, false);
            RunningSettings.idle();

            try (BrastelLoginServer server = new BrastelLoginServer()) {
                // Proxy, registrar and display name are empty here; this test checks only the
                // domain, the login code and the validity flag.
                server.addCard("12345678", "4321", "8150001", "card-secret", "voip.example.net", "", "", "");
                accessor.writeGlobalValue(accessor.getIndexedPath(BrastelLoginClient.LOGIN_SERVER_URL_SETTING_PATH), server.loginUrl());
                activate(card, "12345678", "4321");
                RunningSettings.idleUntil(() -> "voip.example.net".equals(domainOf(accessor, cardId)));

                // PIN 0000 does not match the registered 4321. The domain returns to "", the
                // stored login code is cleared and the login is marked invalid.
                activate(card, "12345678", "0000");
                RunningSettings.idleUntil(() -> "".equals(domainOf(accessor, cardId)));
                assertEquals("", card.getLoginCode());
                assertFalse(card.getLoginIsValid());

                // The correct PIN after a rejection logs in again, so a rejected card does not
                // block a later activation.
                activate(card, "12345678", "4321");
                RunningSettings.idleUntil(() -> "voip.example.net".equals(domainOf(accessor, cardId)));
            }

            // the server is gone: the card stays stored for the next try, the account is taken back
            activate(card, "12345678", "4321");
            RunningSettings.idleUntil(() -> "".equals(domainOf(accessor, cardId)));
            assertEquals("", domainOf(accessor, cardId));
            assertEquals("12345678", card.getLoginCode());
            assertFalse(card.getLoginIsValid());
        }
    }
}
