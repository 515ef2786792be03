/*
 * Drives SettingsProfileRepository and SettingsTemplateRepository through creating, renaming,
 * cloning, switching to and deleting a profile, and reads the results back through the settings
 * accessor of a RunningSettings. Each repository call is followed by RunningSettings.idle() or
 * idleUntil before anything is read, so work the call queued has run. The second test creates one
 * profile from each template id and checks the class and template id of each, and then the final
 * count.
 */
package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allaza.AGEphone.Brastel.BrastelSettingsProfile;
import com.allaza.AGEphone.Brekeke.BrekekeSettingsProfile;
import com.allaza.AGEphone.CocoDaPhone.CocoDaPhoneSettingsProfile;
import com.allaza.AGEphone.ISP050.ISP050SettingsProfile;
import com.allaza.AGEphone.NTT.Profiles.NttEastSettingsProfile;
import com.allaza.AGEphone.NTT.Profiles.NttWestSettingsProfile;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.RunningSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsProfileRepositoryTest {

    @Test
    public void aProfileIsCreatedFromATemplateRenamedCopiedSwitchedToAndDeleted() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            ProfileUniqueIdentifier initial = accessor.readCurrentProfileUniqueId();

            // The first argument picks the template and the second is the name the user sees.
            SettingsProfile office = SettingsTemplateRepository.instantiateProfile("ntt_west", "Office");
            RunningSettings.idle();
            ProfileUniqueIdentifier officeId = office.getUniqueProfileIdentifier();
            assertTrue(SettingsProfileRepository.getProfile(officeId) instanceof NttWestSettingsProfile);
            // Two profiles: the one RunningSettings starts with and the one just created.
            assertEquals(2, SettingsProfileRepository.getProfileCount());
            // the profile starts with its template's values
            assertTrue(accessor.readProfileBooleanValue(officeId, accessor.getIndexedPath("Profile/NTTSpecific/EnableRateCompare")));

            SettingsProfileRepository.updateProfileDefinition(office, "Head office");
            RunningSettings.idle();
            assertEquals("Head office", SettingsProfileRepository.getProfile(officeId).getProfileNameByUser());

            // A domain is written to the first profile before cloning, so the clone is shown to
            // copy the profile's own values and not only its template's.
            ProfileSettings.ProfileSettingsUpdateCollection domain = new ProfileSettings.ProfileSettingsUpdateCollection();
            domain.addOrReplaceProfileSettingUpdate(officeId, accessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DOMAIN), "pbx.example.org");
            accessor.writeSettingRegularValuesSynchronous(domain);
            // The clone gets a new identifier and the name given here, checked just below.
            SettingsProfile branch = SettingsProfileRepository.cloneProfileDefinition(SettingsProfileRepository.getProfile(officeId), "Branch");
            RunningSettings.idle();
            ProfileUniqueIdentifier branchId = branch.getUniqueProfileIdentifier();
            assertEquals("pbx.example.org", accessor.readProfileStringValue(branchId, ProfileSettingPath.ACCOUNT_DOMAIN));
            assertEquals("Branch", branch.getProfileNameByUser());

            // activateProfile reports success at once, but the current profile changes later, so
            // the test waits until the accessor reads the clone's id.
            assertTrue(SettingsProfileRepository.activateProfile(branchId, true));
            RunningSettings.idleUntil(() -> branchId.equals(accessor.readCurrentProfileUniqueId()));
            assertEquals(branchId, accessor.readCurrentProfileUniqueId());
            assertEquals(branchId, SettingsProfileRepository.getCurrentProfileUniqueId());

            // The profile deleted here is not the current one; the clone is current after the
            // switch above.
            SettingsProfileRepository.deleteSettingsProfile(SettingsProfileRepository.getProfile(officeId));
            RunningSettings.idle();
            assertFalse(SettingsProfileRepository.hasProfile(officeId));
            // Back to two: the initial profile and the clone remain.
            assertEquals(2, SettingsProfileRepository.getProfileCount());
            assertTrue(SettingsProfileRepository.hasProfile(initial));
        }
    }

    @Test
    public void everyTemplateOfTheDefaultsMakesItsOwnKindOfProfile() throws Exception {
        // LinkedHashMap keeps the listed order, so profiles are created in that order and a
        // failure stops at the first template that breaks.
        Map<String, Class<? extends SettingsProfile>> expected = new LinkedHashMap<>();
        expected.put("standard_sip_server", StandardSipServerSettingsProfile.class);
        expected.put("common_public_server", CommonPublicServerSettingsProfile.class);
        expected.put("ntt_east", NttEastSettingsProfile.class);
        expected.put("ntt_west", NttWestSettingsProfile.class);
        expected.put("brastel", BrastelSettingsProfile.class);
        expected.put("brekeke", BrekekeSettingsProfile.class);
        expected.put("isp050", ISP050SettingsProfile.class);
        expected.put("coco_da_phone_cloud", CocoDaPhoneSettingsProfile.class);
        try (RunningSettings settings = new RunningSettings()) {
            for (Map.Entry<String, Class<? extends SettingsProfile>> template : expected.entrySet()) {
                // The template id doubles as the profile's name.
                SettingsProfile profile = SettingsTemplateRepository.instantiateProfile(template.getKey(), template.getKey());
                RunningSettings.idle();
                assertEquals(template.getValue(), profile.getClass());
                assertEquals(template.getKey(), profile.getTemplateId());
            }
            // Eight templates plus the profile RunningSettings starts with gives 9.
            assertEquals(expected.size() + 1, SettingsProfileRepository.getProfileCount());
        }
    }
}
