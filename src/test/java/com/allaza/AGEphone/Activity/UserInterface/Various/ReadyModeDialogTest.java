/*
 * Covers the ready mode dialog of the main screen's menu. Each test loads a profile with
 * USE_READY_MODE before the app starts, because openReadyModeDialog asserts that the menu offers
 * the item. One test checks the stored READY_MODE value. The others go through
 * startWithAutoAnswer, which picks Auto answer with a ringing time, confirms, and waits for the
 * restart and new registration; they then place an incoming call and advance the main looper's
 * clock to see when it is answered.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.UserInterface.Dial.ActionButton;
import com.allaza.AGEphone.Activity.UserInterface.Dial.ActionButton.ActionButtonType;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.AGEphone.host.ServiceProcess;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

@RunWith(DeviceTestRunner.class)
public class ReadyModeDialogTest {

    /** The started app (this build's profile with the ready mode menu item) with the ready mode dialog open. */
    private static AlertDialog openReadyModeDialog(Launcher launcher) {
        AGEphone activity = (AGEphone) launcher.currentActivity();

        RoboMenu menu = new RoboMenu(activity);
        // A fresh RoboMenu is filled by the activity; the ready mode item is found by its title
        // and is null when the menu lacks it.
        activity.onPrepareOptionsMenu(menu);
        MenuItem readyMode = menu.findMenuItem(activity.getString(R.string.setting_name_ready_mode));
        assertNotNull(readyMode);
        ((RoboMenuItem) readyMode).click();
        // The step lets the dialog come up; it must then be the latest one and showing.
        launcher.step();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The started app, Auto answer chosen in the ready mode dialog with the ringing time at the seek bar's progress
     * (percent of 60 s), OK: the SIP engine restarts with it, the main screen hears of it, the account registered again.
     */
    private static Launcher startWithAutoAnswer(int ringingTimeProgress) {
        ProfileWith.load(Map.of(ProfileType.USE_READY_MODE, true));
        Launcher launcher = AppStart.startRegistered();
        AlertDialog dialog = openReadyModeDialog(launcher);
        ((ListView) dialog.findViewById(R.id.ReadyModeList)).performItemClick(null, 1, 1); // auto answer
        ((SeekBar) dialog.findViewById(R.id.RingingTimeoutDelay)).setProgress(ringingTimeProgress);
        // Cleared before OK, as in DialingRulesTest's save, so while the restart is awaited the
        // log holds only what follows this OK.
        ShadowLog.clear();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(launcher.runUntil(AppStart::hasRestartedAndRegistered, 10_000));
        return launcher;
    }

    @Test
    public void theModeChosenInTheReadyModeDialogBecomesTheReadyModeSetting() throws Exception {
        ProfileWith.load(Map.of(ProfileType.USE_READY_MODE, true));
        Launcher launcher = AppStart.startRegistered();
        AlertDialog dialog = openReadyModeDialog(launcher);
        ListView modes = dialog.findViewById(R.id.ReadyModeList);
        // Four modes are listed and Ready, at position 0, is checked; position 2 is clicked, with
        // the same number as its id.
        assertEquals(4, modes.getAdapter().getCount());
        assertEquals(0, modes.getCheckedItemPosition()); // Ready, on the first start
        modes.performItemClick(null, 2, 2); // answering machine
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One step after OK is enough here for the store to hold the choice, which reads back as
        // its name.
        launcher.step();

        assertEquals("ANSWERING_MACHINE", ApplicationBase.getSettingsAccessor().readGlobalStringValue(GlobalSettingPath.READY_MODE));
    }

    @Test
    public void aRingingTimeOfThreeSecondsSetInTheDialogLetsAutoAnswerTakeTheNextCallAfterThreeSeconds() {
        // 5 % of 60 s is 3 s, so the call should ring until 3 000 ms and be answered after that.
        startWithAutoAnswer(5); // 5 % of 60 s
        AppStart.incomingCall("0311112222");
        GlobalClassAccess.CallManagerInterface calls = GlobalClassAccess.getCallManager();
        // At 2 900 ms, 100 ms before the ringing time ends, the call must still ring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(OverallCallState.OVERALL_CALL_STATE_RINGING, calls.getOverallCallState());
        // 200 ms more reach 3 100 ms, past the 3 s, so auto answer must have taken it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(OverallCallState.OVERALL_CALL_STATE_TALKING, calls.getOverallCallState());
    }

    @Test
    public void withARingingTimeOfZeroAutoAnswerTakesTheCallAtOnceAndTheMainScreenShowsItTalking() {
        Launcher launcher = startWithAutoAnswer(0); // instantly

        int callId = AppStart.incomingCall("0499990000");
        // 6 s of main looper time let the main screen show the answered call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AGEphone main = (AGEphone) launcher.currentActivity();
        View screen = main.getWindow().getDecorView();
        // The state is read from the main screen's own status, not the call manager, so the test
        // checks what the screen knows.
        assertEquals(OverallCallState.OVERALL_CALL_STATE_TALKING, main.getActivitySipStatus().getCallStatus().getOverallCallState());
        // A talking call shows Hold and Hang up but no Accept, and the call timer is visible.
        assertTrue(shown(screen, ActionButtonType.HOLD) && shown(screen, ActionButtonType.HANGUP));
        assertFalse(shown(screen, ActionButtonType.ACCEPT));
        assertTrue(screen.findViewById(R.id.CallDuration).isShown()); // the call timer

        // The far end ends the call the test started, and the test waits until the phone is idle
        // again, within 10_000.
        ServiceProcess.get().call("stubs.sipengine.SipEngine", "remoteHangup", callId);
        GlobalClassAccess.CallManagerInterface calls = GlobalClassAccess.getCallManager();
        assertTrue(launcher.runUntil(() -> calls.getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_IDLE, 10_000));
    }

    /**
     * Depth-first search that stops at the first match; isShown also requires every ancestor to be
     * visible, so a button in a hidden group does not count.
     */
    private static boolean shown(View view, ActionButtonType type) {
        if (view instanceof ActionButton && view.isShown() && ((ActionButton) view).getButtonType() == type)
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shown(((ViewGroup) view).getChildAt(i), type))
                    return true;
        return false;
    }
}
