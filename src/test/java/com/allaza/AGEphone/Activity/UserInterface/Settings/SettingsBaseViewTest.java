/*
 * Covers the settings tab's panel on the started, registered app: a touch drag on the speaker
 * slider, the menu's reset item, and the profile button's label. openSettingsTab clicks the tab on
 * the main screen and returns that activity for the tests to search. reads lets a settings read
 * that can throw be polled inside launcher.runUntil, turning any exception into a failed
 * assertion.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The panel of the settings tab (SettingsBaseView): volume sliders, the reset item of its menu, the profile button.
 * Its Details and profile management buttons are covered by SettingsPagesTest and ProfileManagementTest.
 */
@RunWith(DeviceTestRunner.class)
public class SettingsBaseViewTest {

    /**
     * The main activity stays in front; the tab is shown inside it, so views are found on the
     * returned activity.
     */
    static Activity openSettingsTab(Launcher launcher) {
        Activity main = launcher.currentActivity();
        main.findViewById(R.id.TabButtonSettings).performClick();
        launcher.step();
        return main;
    }

    /**
     * Callable allows the checked exceptions of the settings reads; wrapping them in
     * AssertionError makes a failing read fail the test instead of counting as a mismatch.
     */
    static boolean reads(String expected, Callable<String> setting) {
        try {
            return expected.equals(setting.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSpeakerVolumeSlidByTheUserIsStoredWhenReleased() throws Exception {
        Launcher launcher = AppStart.startRegistered();
        SeekBar speaker = openSettingsTab(launcher).findViewById(R.id.SettingsBaseViewVolumeSpeaker);
        assertEquals(50, speaker.getProgress()); // the stored volume 1.0

        // One gesture: all three events share the down time now, with event times 50 ms apart.
        long now = SystemClock.uptimeMillis();
        float y = speaker.getHeight() / 2f;
        speaker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, speaker.getWidth() / 2f, y, 0));
        // The drag ends at width - 1, the last pixel inside the bar, which the assertion below
        // expects to give the maximum progress 100.
        speaker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, speaker.getWidth() - 1, y, 0));
        speaker.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, speaker.getWidth() - 1, y, 0));
        assertEquals(100, speaker.getProgress());

        // progress 100 is the top of the boost: 18 dB more than 1.0
        String stored = String.valueOf(new VolumeLevel(50, 100, 18.0f, 50).progressToVolume(100));
        // The expected text is computed with VolumeLevel and String.valueOf, so the stored value
        // is compared with the exact float text; the store is polled for up to 10_000.
        assertTrue(launcher.runUntil(() -> reads(stored, () -> ApplicationBase.getSettingsAccessor().readGlobalStringValue(GlobalSettingPath.VOLUME_SPEAKER)), 10_000));
    }

    @Test
    public void theResetItemOfTheMenuRestoresTheProfileAfterConfirmation() throws Exception {
        Launcher launcher = AppStart.startRegistered();
        SettingsAccessor settings = ApplicationBase.getSettingsAccessor();
        ProfileSettings.ProfileSettingsUpdateCollection port = new ProfileSettings.ProfileSettingsUpdateCollection();
        // The current profile's SIP port is set to 5080 and written synchronously, so it is stored
        // before the tab opens and the reset has something to undo.
        port.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings.getIndexedPath(ProfileSettingPath.SIP_PORT), "5080");
        settings.writeSettingRegularValuesSynchronous(port);
        Activity main = openSettingsTab(launcher);

        RoboMenu menu = new RoboMenu(main);
        // onPrepareOptionsMenu fills the fake menu; the item is found by its title and must be
        // enabled before it is clicked.
        main.onPrepareOptionsMenu(menu);
        MenuItem reset = menu.findMenuItem(main.getString(R.string.reset_all_settings));
        assertTrue(reset.isEnabled());
        ((RoboMenuItem) reset).click();
        // The step lets the confirmation dialog appear; its positive button then confirms the
        // reset.
        launcher.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The port must read 5060 again, not the 5080 written above, for the reset to count.
        assertTrue(launcher.runUntil(() -> reads("5060", () -> settings.readCurrentProfileStringValue(ProfileSettingPath.SIP_PORT)), 10_000));
    }

    @Test
    public void theProfileButtonNamesTheProfileActivatedLast() throws Exception {
        Launcher launcher = AppStart.startRegistered();
        TextView profileButton = openSettingsTab(launcher).findViewById(R.id.ProfileManagementButton);
        // Cloning alone does not change the label: after the step the button still names profile
        // 0.
        SettingsProfileRepository.cloneProfileDefinition(SettingsProfileRepository.getCurrentProfile(), "Office");
        launcher.step();
        assertEquals(SettingsProfileRepository.getProfile(0).getProfileNameByUser(), profileButton.getText().toString());

        // as the profile management page activates a profile
        SettingsProfileRepository.activateProfile(1, true);

        // This holds only if the clone sits at index 1; the label changes after activation, so it
        // is awaited.
        assertTrue(launcher.runUntil(() -> "Office".contentEquals(profileButton.getText()), 10_000));
    }
}
