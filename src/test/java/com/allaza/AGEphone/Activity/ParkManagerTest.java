/*
 * Checks that the park manager's first slot follows the profile's park slot list, including a
 * change made while the app runs. One helper writes a one-entry list into the current profile's
 * settings synchronously. Another polls the park manager for slot 0's identifier and treats a
 * missing list or slot as "not yet". The test loads a profile with park functionality and walks
 * the app through the EULA and sound wizard. It writes slot 701 before registering, then rewrites
 * the entry to 702 and waits for the park manager to follow.
 */
package com.allaza.AGEphone.Activity;

import static org.junit.Assert.assertTrue;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

/** The park slots the main screen shows follow the profile's park slot list. */
@RunWith(DeviceTestRunner.class)
public class ParkManagerTest {

    /** Gives the profile one park slot with the given number. */
    private static void writeOneSlot(String slot) throws Exception {
        SettingsAccessor settings = ApplicationBase.getSettingsAccessor();
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        // Both updates go into one collection keyed by the current profile, so the count and the
        // entry at index 0 reach the settings in a single synchronous write; the count is stored
        // as the string "1".
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings.getIndexedPath(ProfileSettingPath.PARK_SLOT_COUNT), "1");
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(),
                settings.getBasicPath(ProfileSettingPath.PARK_SLOT_LIST_ENTRY).createIndexedPath(0), slot);
        settings.writeSettingRegularValuesSynchronous(update);
    }

    private static boolean firstSlotIs(String slot) {
        try {
            // This throws while the park manager has no list or no slot 0 yet; both cases count as
            // a mismatch, so runUntil keeps polling instead of failing.
            return slot.equals(GlobalClassAccess.getParkManager().getParkSlotData(0).getIdentifier());
        } catch (IndexOutOfBoundsException | NullPointerException noSlotYet) {
            return false;
        }
    }

    @Test
    public void aSlotNumberChangedInTheProfileReplacesTheSlot() throws Exception {
        ProfileWith.load(Map.of(ProfileType.USE_PARK_FUNCTIONALITY, true));
        Launcher launcher = AppStart.startToEula();
        AppStart.acceptEula(launcher);
        AppStart.leaveSoundWizard(launcher);
        // The slot is written before registration, so the first list the park manager loads
        // already holds 701.
        writeOneSlot("701");
        AppStart.register(launcher, AppStart.SETUP_LINK);
        assertTrue(launcher.runUntil(() -> firstSlotIs("701"), 10000));

        // Only the list entry changes; the count stays 1.
        writeOneSlot("702");
        // The same 10000 limit as before; the wait passes only once the park manager has picked up
        // the rewritten entry without a restart.
        assertTrue(launcher.runUntil(() -> firstSlotIs("702"), 10000));
    }
}
