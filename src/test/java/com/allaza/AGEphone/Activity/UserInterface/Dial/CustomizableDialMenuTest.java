/*
 * Writes a park slot and a customizable dial menu entry into the current profile's settings, then
 * checks that this entry parks a call. Provisioning happens after the EULA and the sound wizard
 * and before registration. The test then calls 202, opens the dial pad's MORE menu and clicks the
 * entry found by its configured name. It passes when the call has ended and park slot 0 reads
 * OCCUPIED with identifier 701.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.ParkManager.SipParkSlotState;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/**
 * The dial menu a provider configures in the profile (hidden settings): the dial pad's "more" button offers the
 * entries for the current call state, and an entry does what it is set up for. (The call links with a dial type,
 * which activate an entry without the menu, are in CallIntentsTest.)
 */
@RunWith(DeviceTestRunner.class)
public class CustomizableDialMenuTest {

    /** The provider's settings: park slot 701 and, while talking, a dial menu entry that parks the call there. */
    private static void provision() throws Exception {
        // Path and value pairs written in one update. Both counts are 1, and each other setting
        // describes entry 0.
        SettingsAccessor settings = ApplicationBase.getSettingsAccessor();
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        Object[][] pathsAndValues = {
                {ProfileSettingPath.PARK_SLOT_COUNT, "1"}, {ProfileSettingPath.PARK_SLOT_LIST_ENTRY, "701"},
                {ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_COUNT, "1"},
                {ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_TYPE, "PARK"},
                {ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_CALL_STATE, "TALKING"},
                {ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_CONVERSATION_STATE_SUB_CONDITION, ""},
                {ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NAME, "Park in 701"},
                {ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NAME_TRANSLATION_ID, ""},
                {ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NUMBER_TO_DIAL, ""},
                {ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_SLOT, "701"}};
        for (Object[] pathAndValue : pathsAndValues) {
            ProfileSettingPath path = (ProfileSettingPath) pathAndValue[0];
            // Count paths are written at their own indexed path; every other path is indexed at 0,
            // the only entry. All are written under the current profile's unique id, and a
            // repeated path replaces the earlier value.
            update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(),
                    path.toString().endsWith("COUNT") ? settings.getIndexedPath(path) : settings.getBasicPath(path).createIndexedPath(0),
                    (String) pathAndValue[1]);
        }
        // The write finishes before provisioning returns, so the settings are stored before
        // registration reads them.
        settings.writeSettingRegularValuesSynchronous(update);
    }

    @Test
    public void theMoreButtonOffersTheEntryForTheCallStateWhichParksTheCall() throws Exception {
        // This build's profile with the customizable dial menu and parking.
        ProfileWith.load(Map.of(ProfileType.USE_CUSTOMIZABLE_DIAL_MENU, true,
                ProfileType.USE_PARK_FUNCTIONALITY, true));
        // The steps run one by one rather than through startRegistered, so provisioning can happen
        // after the EULA and the sound wizard but before registration.
        Launcher launcher = AppStart.startToEula();
        AppStart.acceptEula(launcher);
        AppStart.leaveSoundWizard(launcher);
        provision();
        AppStart.register(launcher, AppStart.SETUP_LINK);
        DialView dialView = DialViewTest.openDialPad(launcher);
        // The call is placed through the call manager, not the keys; the menu depends only on the
        // call state.
        GlobalClassAccess.getCallManager().call("202");
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_TALKING, 10000));

        // The MORE button is searched among the shown action buttons while the call is talking,
        // the state the entry is set for.
        DialViewTest.press(launcher, DialViewTest.shownActionButton(dialView, ActionButton.ActionButtonType.MORE));
        ArrayList<View> entries = new ArrayList<>();
        // The entry's text is its configured name, and the single match shows it is offered once.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(entries, "Park in 701", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, entries.size());
        entries.get(0).performClick();

        // Parking must both end the call and occupy the slot.
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_IDLE
                && GlobalClassAccess.getParkManager().getParkSlotData(0).getSipState() == SipParkSlotState.OCCUPIED, 10000));
        // Slot 0 is the only slot configured, set to 701.
        assertEquals("701", GlobalClassAccess.getParkManager().getParkSlotData(0).getIdentifier());
    }
}
