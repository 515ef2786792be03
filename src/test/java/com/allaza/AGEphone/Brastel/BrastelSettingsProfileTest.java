package com.allaza.AGEphone.Brastel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.RunningSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.brastel.BrastelLoginServer;

@RunWith(RobolectricTestRunner.class)
public class BrastelSettingsProfileTest {

    /**
     * What the card activation screen hands the profile after the user entered code and PIN.
     */
    private static void activate(BrastelSettingsProfile card, String code, String pin) {
        Intent activation = new Intent(BrastelCardActivation.BrastelActivityResultType.CONDUCT_ACTIVATION.toString());
        activation.putExtra(BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.get(BrastelLoginClient.BrastelResultType.LOGIN_CODE), code);
        activation.putExtra(BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.get(BrastelLoginClient.BrastelResultType.LOGIN_PIN), pin);
        card.handleActivityResult(Activity.RESULT_OK, activation);
    }

    private static String domainOf(SettingsAccessor accessor, ProfileUniqueIdentifier profile) {
        try {
            return accessor.readProfileStringValue(profile, ProfileSettingPath.ACCOUNT_DOMAIN);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aPrepaidCardLoginOnTheActivationScreenSetsUpTheSipAccount() throws Exception {
        try (RunningSettings settings = new RunningSettings(); BrastelLoginServer server = new BrastelLoginServer()) {
            SettingsAccessor accessor = settings.accessor();
            server.addCard("12345678", "4321", "8150001", "card-secret", "voip.example.net", "proxy.example.net",
                    "registrar.example.net", "Prepaid 8150001");
            accessor.writeGlobalValue(accessor.getIndexedPath(BrastelLoginClient.LOGIN_SERVER_URL_SETTING_PATH), server.loginUrl());

            BrastelSettingsProfile card = (BrastelSettingsProfile) SettingsTemplateRepository.instantiateProfile("brastel", "Card");
            RunningSettings.idle();
            ProfileUniqueIdentifier cardId = card.getUniqueProfileIdentifier();
            SettingsProfileRepository.activateProfile(cardId, false);
            RunningSettings.idle();

            // the activation screen as the profile opens it; the user enters code and PIN
            Intent start = new Intent(RuntimeEnvironment.getApplication(), BrastelCardActivation.class)
                    .putExtra(BrastelSettingsProfile.BRASTEL_ACTIVITY_EXTRA_PROFILE_UNIQUE_ID, cardId.toString())
                    .putExtra(BrastelSettingsProfile.BRASTEL_ACTIVITY_EXTRA_DELETE_LOGIN_INFORMATION, false);
            BrastelCardActivation screen = Robolectric.buildActivity(BrastelCardActivation.class, start).setup().get();
            ((EditText) screen.findViewById(R.id.BrastelCode)).setText("12345678");
            ((EditText) screen.findViewById(R.id.BrastelPin)).setText("4321");
            screen.findViewById(R.id.BrastelOkButton).performClick();
            RunningSettings.idleUntil(screen::isFinishing);

            // the screen's result goes back to the profile
            card.handleActivityResult(shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            RunningSettings.idleUntil(() -> "voip.example.net".equals(domainOf(accessor, cardId)));
            assertEquals(1, server.loginCount());
            assertEquals("voip.example.net", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_DOMAIN));
            assertEquals("8150001", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_USER_ID));
            assertEquals("card-secret", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_PASSWORD));
            assertEquals("proxy.example.net", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_PROXY));
            assertEquals("registrar.example.net", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_REGISTRAR));
            assertEquals("Prepaid 8150001", accessor.readProfileStringValue(cardId, ProfileSettingPath.ACCOUNT_DISPLAY_NAME));
            assertEquals("12345678", card.getLoginCode());
            assertTrue(card.getLoginIsValid());
        }
    }

    @Test
    public void aWrongPinForgetsTheCardWhileAnUnreachableServerKeepsIt() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            BrastelSettingsProfile card = (BrastelSettingsProfile) SettingsTemplateRepository.instantiateProfile("brastel", "Card");
            RunningSettings.idle();
            ProfileUniqueIdentifier cardId = card.getUniqueProfileIdentifier();
            SettingsProfileRepository.activateProfile(cardId, false);
            RunningSettings.idle();

            try (BrastelLoginServer server = new BrastelLoginServer()) {
                server.addCard("12345678", "4321", "8150001", "card-secret", "voip.example.net", "", "", "");
                accessor.writeGlobalValue(accessor.getIndexedPath(BrastelLoginClient.LOGIN_SERVER_URL_SETTING_PATH), server.loginUrl());
                activate(card, "12345678", "4321");
                RunningSettings.idleUntil(() -> "voip.example.net".equals(domainOf(accessor, cardId)));

                activate(card, "12345678", "0000");
                RunningSettings.idleUntil(() -> "".equals(domainOf(accessor, cardId)));
                assertEquals("", card.getLoginCode());
                assertFalse(card.getLoginIsValid());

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
