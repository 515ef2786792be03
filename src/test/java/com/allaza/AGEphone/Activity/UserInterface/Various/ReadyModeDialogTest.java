package com.allaza.AGEphone.Activity.UserInterface.Various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.ListView;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(DeviceTestRunner.class)
public class ReadyModeDialogTest {

    @Test
    public void theModeChosenInTheReadyModeDialogBecomesTheReadyModeSetting() throws Exception {
        // This build's profile with the ready mode menu item.
        ProfileWith.load(Map.of(ProfileType.USE_READY_MODE, true));
        Launcher launcher = AppStart.startRegistered();
        AGEphone activity = (AGEphone) launcher.currentActivity();

        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        MenuItem readyMode = menu.findMenuItem(activity.getString(R.string.setting_name_ready_mode));
        assertNotNull(readyMode);
        ((RoboMenuItem) readyMode).click();
        launcher.step();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView modes = dialog.findViewById(R.id.ReadyModeList);
        assertEquals(4, modes.getAdapter().getCount());
        modes.performItemClick(null, 2, 2); // answering machine
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.step();

        assertEquals("ANSWERING_MACHINE", ApplicationBase.getSettingsAccessor().readGlobalStringValue(GlobalSettingPath.READY_MODE));
    }
}
