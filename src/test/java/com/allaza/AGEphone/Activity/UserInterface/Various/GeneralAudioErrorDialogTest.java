/*
 * Sends the service's sound error broadcast to the running app and follows the dialog it raises:
 * its positive button must lead to the settings tab with the detailed media settings page in
 * front.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsMediaDetailedView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.ErrorIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceTestRunner.class)
public class GeneralAudioErrorDialogTest {

    @Test
    public void aSoundErrorOfTheServiceOffersTheMediaSettings() {
        Launcher launcher = AppStart.startRegistered();
        // The dialog shown before the broadcast, possibly null, so the wait below passes only for
        // a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        // the error event the service sends when the sound system fails
        MessagingSystem.sendBroadcastWithReceiverPermission(new ErrorIntent(0, ManagedLog.LogLevel.ERROR,
                ErrorManager.ErrorType.LOG_TYPE_SOUND, "sound", "The microphone could not be opened", "log"));
        // The new dialog must be the latest one and showing within 10000.
        assertTrue(launcher.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the one that leads to the media settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof SettingsActivity, 10000));
        assertEquals(TabType.SETTINGS, UserInterface.getCurrentTabType());
        // Both the tab type and the sub view are checked, so landing on another settings page
        // fails.
        assertTrue(((SettingsActivity) launcher.currentActivity()).getSettingsSubView() instanceof SettingsMediaDetailedView);
    }
}
