/*
 * Feeds agephonesetup links to CurrentProfileSettingsUriHandler and reads the current profile back
 * through SettingsAccessor. The link's host becomes the account domain and its user part becomes
 * the user id. The pw, id and pref query parameters become the password, the authentication id and
 * the external address prefix. The success callback sets a flag, while the failure callback does
 * nothing.
 */
package com.allaza.AGEphone.SettingsUri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.RunningSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CurrentProfileSettingsUriHandlerTest {

    @Test
    public void anAccountIsImportedFromASetupLink() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            AtomicBoolean succeeded = new AtomicBoolean();

            // the handler the main activity hands a settings link to (the profile's one is made once per process)
            new CurrentProfileSettingsUriHandler().applyUri(
                    Uri.parse("agephonesetup:sip:alice@sip.example.org?pw=s3cret&id=alice-auth&pref=0"),
                    () -> succeeded.set(true), exception -> { });
            // The main looper is idled before any check, so work the handler posted there,
            // including the success callback, has run.
            RunningSettings.idle();

            // Failures go to an empty handler, so this flag is the only sign that the import
            // succeeded.
            assertTrue(succeeded.get());
            assertEquals("sip.example.org", accessor.readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_DOMAIN));
            assertEquals("alice", accessor.readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_USER_ID));
            assertEquals("s3cret", accessor.readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_PASSWORD));
            assertEquals("alice-auth", accessor.readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID));
            // pref=0 is stored as the string "0" for the external address prefix.
            assertEquals("0", accessor.readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_EXTERNAL_ADDRESS_PREFIX));
        }
    }

    @Test
    public void aPasswordWithAnEqualsSignOrQuestionMarkIsImportedWhole() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            AtomicBoolean succeeded = new AtomicBoolean();

            // the password as typed into the link, with a question mark and base64 padding
            new CurrentProfileSettingsUriHandler().applyUri(
                    Uri.parse("agephonesetup:sip:alice@sip.example.org?pw=Why?Not==&id=alice-auth"),
                    () -> succeeded.set(true), exception -> { });
            RunningSettings.idle();

            assertTrue(succeeded.get());
            // The whole value after pw= up to the next & is kept: the ? and the == padding inside
            // it do not split the query.
            assertEquals("Why?Not==", accessor.readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_PASSWORD));
            // The id parameter after the unusual password still parses, so the split at & is
            // unaffected.
            assertEquals("alice-auth", accessor.readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID));
        }
    }
}
