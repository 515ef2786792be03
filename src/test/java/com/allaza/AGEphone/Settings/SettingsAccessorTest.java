/*
 * Exercises SettingsAccessor against a fresh settings database in each test, opened through
 * RunningSettings in try-with-resources. It covers first-start filling from resources, write and
 * read-back, change listeners, validation, reset to template values, and migration from an older
 * version. Profile writes go through update(), which wraps one profile, path and value in an
 * update collection for writeSettingRegularValuesSynchronous. Global values are written directly
 * with writeGlobalValue.
 */
package com.allaza.AGEphone.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.UpgradeManager;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;

import net.grandcentrix.tray.TrayPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccessorTest {

    /**
     * Resolves the path through the accessor, so it must be called while a RunningSettings is
     * open.
     */
    private static ProfileSettings.ProfileSettingsUpdateCollection update(SettingsAccessor accessor, ProfileUniqueIdentifier profile,
                                                                         ProfileSettingPath path, String value) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        update.addOrReplaceProfileSettingUpdate(profile, accessor.getIndexedPath(path), value);
        return update;
    }

    @Test
    public void firstStartFillsTheDatabaseFromTheXmlResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();

            // Starting usage through RunningSettings must have created the database file named
            // SettingsAndTemplates.
            assertTrue(context.getDatabasePath("SettingsAndTemplates").exists());
            // Pins the number of templates loaded from the resources, so adding or removing a
            // template resource changes this expected count.
            assertEquals(8, SettingsTemplateRepository.getTemplateCount());
            assertEquals("NONE", accessor.readGlobalStringValue(GlobalSettingPath.READY_MODE));

            // the initial profile, made from the standard template, is the current one
            assertEquals(1, SettingsProfileRepository.getProfileCount());
            ProfileUniqueIdentifier current = accessor.readCurrentProfileUniqueId();
            assertEquals("standard_sip_server", SettingsProfileRepository.getProfile(current).getTemplateId());
            // 5060 is the standard template's SIP port, read through the current profile.
            assertEquals("5060", accessor.readCurrentProfileStringValue(ProfileSettingPath.SIP_PORT));
            // the language override and the two emergency numbers of the resources reach every template
            assertEquals("AGEphone", accessor.readCurrentProfileStringValue(ProfileSettingPath.SIP_USER_AGENT));
            // The count is 2, one dialing rule per emergency number supplied by the resources.
            assertEquals(2, accessor.readCurrentProfileIntValue(ProfileSettingPath.DIALING_RULES_COUNT));
        }
    }

    @Test
    public void aWrittenSettingIsReadBack() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            ProfileUniqueIdentifier profile = accessor.readCurrentProfileUniqueId();

            // The write is synchronous, so the reads below see the value without idling the looper
            // in between.
            accessor.writeSettingRegularValuesSynchronous(update(accessor, profile, ProfileSettingPath.ACCOUNT_DOMAIN, "sip.example.org"));
            accessor.writeGlobalValue(GlobalSettingPath.READY_MODE, "BUSY");

            assertEquals("sip.example.org", accessor.readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_DOMAIN));
            assertEquals("BUSY", accessor.readGlobalStringValue(GlobalSettingPath.READY_MODE));
        }
    }

    @Test
    public void listenersHearAWrittenSettingAndTheEndOfItsChangeSet() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            ProfileUniqueIdentifier profile = accessor.readCurrentProfileUniqueId();
            List<String> heard = new ArrayList<>();
            // The port listener records type, old and new value as one string, for example
            // "UPDATED 5060 -> 5080". The finish listener records "finished".
            accessor.registerSettingSpecificProfileSettingChangeListener(ProfileSettingPath.SIP_PORT,
                    (type, oldEntry, newEntry, changesetId) -> heard.add(type + " " + oldEntry.getValue() + " -> " + newEntry.getValue()));
            accessor.registerSettingChangesFinishedListener(result -> heard.add("finished"));

            accessor.writeSettingRegularValuesSynchronous(update(accessor, profile, ProfileSettingPath.SIP_PORT, "5080"));
            accessor.writeSettingRegularValuesSynchronous(update(accessor, profile, ProfileSettingPath.ACCOUNT_DOMAIN, "sip.example.org"));
            // Runs queued change broadcasts so that every listener call has happened before the
            // list is inspected.
            RunningSettings.idle();

            // the port is heard once, then the end of its change set; the domain's change set ends as well
            int port = heard.indexOf("UPDATED 5060 -> 5080");
            // The entry right after the port update must be the end of its change set.
            assertEquals("finished", heard.get(port + 1));
            // First and last index agree, so the port update was heard exactly once despite the
            // second write.
            assertEquals(port, heard.lastIndexOf("UPDATED 5060 -> 5080"));
            // A later "finished" belongs to the domain write's change set. The domain change
            // itself is not listened for.
            assertTrue(heard.subList(port + 2, heard.size()).contains("finished"));
        }
    }

    @Test
    public void theValidatorRefusesAnInvalidValueAndKeepsTheStoredOne() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            ProfileUniqueIdentifier profile = accessor.readCurrentProfileUniqueId();

            try {
                // 70000 is above 65535, the largest TCP/UDP port number, so the write must fail
                // with the validator's exception collection.
                accessor.writeSettingRegularValuesSynchronous(update(accessor, profile, ProfileSettingPath.SIP_PORT, "70000"));
                fail("port 70000 was accepted");
            } catch (ValidityCheckFailedExceptionCollection expected) {
                // refused
            }

            // The stored 5060 is still read back, so the refused write changed nothing.
            assertEquals("5060", accessor.readCurrentProfileStringValue(ProfileSettingPath.SIP_PORT));
        }
    }

    @Test
    public void resettingAProfileRestoresItsTemplatesValues() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            ProfileUniqueIdentifier profile = accessor.readCurrentProfileUniqueId();
            accessor.writeSettingRegularValuesSynchronous(update(accessor, profile, ProfileSettingPath.SIP_PORT, "5080"));
            accessor.writeSettingRegularValuesSynchronous(update(accessor, profile, ProfileSettingPath.MEDIA_DTMF_TYPE, "SIP_INFO"));

            // what the settings page's reset button does once the user confirms
            SettingsProfileRepository.getProfile(profile).deleteAllProfileSettingsAccessibleByTheUser();
            // The deletion's follow-up work on the main looper runs before the values are read.
            RunningSettings.idle();

            // The reads give the standard template's values again, 5060 and RFC2833, instead of
            // the written 5080 and SIP_INFO.
            assertEquals("5060", accessor.readCurrentProfileStringValue(ProfileSettingPath.SIP_PORT));
            assertEquals("RFC2833", accessor.readCurrentProfileStringValue(ProfileSettingPath.MEDIA_DTMF_TYPE));
        }
    }

    @Test
    public void settingsOfAnOlderVersionAreMigrated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProfileUniqueIdentifier profile;
        // The first session writes the values to be migrated, and closing it stops settings usage
        // before the upgrade record is changed.
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            profile = accessor.readCurrentProfileUniqueId();
            accessor.writeSettingRegularValuesSynchronous(update(accessor, profile, ProfileSettingPath.PUSH_TYPE, "AGEPHONE_PUSH_V2"));
            accessor.writeGlobalValue(GlobalSettingPath.MEDIA_BUSY_TONE_STYLE, "PLAY_NEVER");
        }

        // the stored settings were last used by version 18003
        TrayPreferences upgradeInformation = new TrayPreferences(context, UpgradeManager.PREFERENCES_IDENTIFIER, 1);
        // Both the last app version and the last handled upgrade target are set to 18003, so the
        // stored settings count as that older version.
        upgradeInformation.put(UpgradeManager.PREFERENCES_LAST_APP_VERSION_CODE_IDENTIFIER, 18003);
        upgradeInformation.put(UpgradeManager.PREFERENCES_LAST_HANDLED_UPGRADE_TARGET_VERSION_IDENTIFIER, 18003);
        UpgradeManager.reinitialize(context);

        // The migration is checked in a second session; the profile id kept from the first session
        // is used to read the profile value.
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            // PLAY_NEVER and AGEPHONE_PUSH_V2 are expected to become
            // PLAY_ON_REMOTE_DISCONNECT_OR_ERROR and NONE.
            assertEquals("PLAY_ON_REMOTE_DISCONNECT_OR_ERROR", accessor.readGlobalStringValue(GlobalSettingPath.MEDIA_BUSY_TONE_STYLE));
            assertEquals("NONE", accessor.readProfileStringValue(profile, ProfileSettingPath.PUSH_TYPE));
        }
    }
}
