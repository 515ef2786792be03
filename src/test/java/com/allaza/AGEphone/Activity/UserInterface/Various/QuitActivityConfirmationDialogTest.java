package com.allaza.AGEphone.Activity.UserInterface.Various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.ApplicationSettings;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Quitting from the main screen's menu. (The host keeps SipService: its onDestroy would end the JVM with System.exit.)
 */
@RunWith(DeviceTestRunner.class)
public class QuitActivityConfirmationDialogTest {

    @Test
    public void quitConfirmedFromTheMenuStopsTheSipEngineAndClosesTheApp() {
        Launcher launcher = AppStart.startRegistered();
        AGEphone main = (AGEphone) launcher.currentActivity();

        RoboMenu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        ((RoboMenuItem) menu.findMenuItem(main.getString(R.string.close_activity))).click();
        launcher.step();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.ShowAgainCheckBox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the main screen moves its task to the back and waits there for the SIP engine to stop
        Launcher.stopTaskOnceMovedToBack(launcher);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        assertTrue(launcher.runUntil(() -> launcher.currentActivity() == null, 10_000));
        assertTrue(main.isDestroyed());
        // the account is gone from the SIP engine: a call from the far end no longer reaches the phone
        assertEquals(-1, AppStart.incomingCall("0311112222"));
        ApplicationSettings settings = new ApplicationSettings(ApplicationBase.getContext());
        settings.reload();
        assertFalse(settings.getShowQuitActivityConfirmationDialog());
    }
}
