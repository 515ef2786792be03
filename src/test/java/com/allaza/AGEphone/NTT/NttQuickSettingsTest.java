/*
 * Drives a profile's quick settings page against an NttProvisioningDevice whose address has been
 * written into the profile's domain field, then checks what the page leaves in the settings. Each
 * test opens a RunningSettings and the device together in try-with-resources, so both close at the
 * end. It instantiates an ntt_east profile, writes the device address synchronously, starts
 * SettingsActivity through show(), builds the started intent by hand and waits for the dialog the
 * page raises. One test confirms the dialog and expects the extension's credentials and the
 * provider domain in the profile; the other gets no free extension and expects an error message
 * and an unchanged account.
 */
package com.allaza.AGEphone.NTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.RunningSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.ntt.NttProvisioningDevice;

@RunWith(RobolectricTestRunner.class)
public class NttQuickSettingsTest {

    @Test
    public void theHomeGatewayNamedInTheDomainFieldProvisionsTheAccount() throws Exception {
        // The first argument is the domain the asserts below expect in place of the gateway
        // address once provisioning has run.
        try (RunningSettings settings = new RunningSettings();
             NttProvisioningDevice gateway = new NttProvisioningDevice("ntt-east.example", "gw.home.example", "5070")) {
            SettingsAccessor accessor = settings.accessor();
            // The three values are exactly what the asserts below expect in the profile's user id,
            // authentication id and password.
            gateway.addExtension("3", "0300", "gw-secret");

            SettingsProfile home = SettingsTemplateRepository.instantiateProfile("ntt_east", "Home");
            // Runs pending work so the new profile is in place before its identifier is read and
            // its settings written.
            RunningSettings.idle();
            ProfileUniqueIdentifier homeId = home.getUniqueProfileIdentifier();
            ProfileSettings.ProfileSettingsUpdateCollection domain = new ProfileSettings.ProfileSettingsUpdateCollection();
            domain.addOrReplaceProfileSettingUpdate(homeId, accessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DOMAIN), gateway.address());
            // The write completes before the page opens, so the page reads the gateway address
            // from the domain field.
            accessor.writeSettingRegularValuesSynchronous(domain);

            // the profile's quick settings page, opened as the settings list opens it
            SettingsActivity.show(RuntimeEnvironment.getApplication(), home.getQuickSettingsLayoutId(), homeId);
            // show() only starts an activity, and nothing runs it here, so the test takes the
            // started intent from the shadow application and builds it itself; setup() takes it
            // through create, start and resume.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<SettingsActivity> settingsPage = Robolectric.buildActivity(SettingsActivity.class, page).setup();

            // The dialog appears asynchronously, so pending work keeps running until one exists;
            // the latest dialog is then the page's confirmation.
            RunningSettings.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(confirmation);
            // The result of provisioning is awaited only after this click.
            confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Polls until the domain has changed from the gateway address to the provider domain;
            // a read failure counts as not yet, so the polling just continues.
            RunningSettings.idleUntil(() -> {
                try {
                    return "ntt-east.example".equals(accessor.readProfileStringValue(homeId, ProfileSettingPath.ACCOUNT_DOMAIN));
                } catch (Exception e) {
                    return false;
                }
            });
            assertEquals("ntt-east.example", accessor.readProfileStringValue(homeId, ProfileSettingPath.ACCOUNT_DOMAIN));
            assertEquals("3", accessor.readProfileStringValue(homeId, ProfileSettingPath.ACCOUNT_USER_ID));
            assertEquals("0300", accessor.readProfileStringValue(homeId, ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID));
            assertEquals("gw-secret", accessor.readProfileStringValue(homeId, ProfileSettingPath.ACCOUNT_PASSWORD));
            // Provisioning is also expected to make this profile the current one.
            assertEquals(homeId, accessor.readCurrentProfileUniqueId());
            // The gateway is expected to record a terminal for extension 3 once it has handed that
            // extension out.
            assertNotNull(gateway.terminalOf("3"));
            // Takes the page through the rest of its lifecycle before the try block closes the
            // settings and the gateway.
            settingsPage.pause().stop().destroy();
        }
    }

    @Test
    public void aGatewayWithoutAFreeExtensionIsReportedAndChangesNothing() throws Exception {
        // No addExtension call follows, so this gateway has no extension to hand out.
        try (RunningSettings settings = new RunningSettings();
             NttProvisioningDevice gateway = new NttProvisioningDevice("ntt-east.example", "gw.home.example", "5060")) {
            SettingsAccessor accessor = settings.accessor();
            SettingsProfile home = SettingsTemplateRepository.instantiateProfile("ntt_east", "Home");
            RunningSettings.idle();
            ProfileUniqueIdentifier homeId = home.getUniqueProfileIdentifier();
            ProfileSettings.ProfileSettingsUpdateCollection domain = new ProfileSettings.ProfileSettingsUpdateCollection();
            domain.addOrReplaceProfileSettingUpdate(homeId, accessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DOMAIN), gateway.address());
            accessor.writeSettingRegularValuesSynchronous(domain);

            SettingsActivity.show(RuntimeEnvironment.getApplication(), home.getQuickSettingsLayoutId(), homeId);
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<SettingsActivity> settingsPage = Robolectric.buildActivity(SettingsActivity.class, page).setup();

            // Here the dialog is an error report rather than a confirmation; its message must
            // equal the app's no-free-slots string.
            RunningSettings.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ntt_provisioning_error_no_free_slots),
                    shadowOf(report).getMessage().toString());
            // The domain still holds the gateway address and the user id stays empty, so nothing
            // from provisioning was written.
            assertEquals(gateway.address(), accessor.readProfileStringValue(homeId, ProfileSettingPath.ACCOUNT_DOMAIN));
            assertEquals("", accessor.readProfileStringValue(homeId, ProfileSettingPath.ACCOUNT_USER_ID));
            settingsPage.pause().stop().destroy();
        }
    }
}
