/*
 * Drives the whole app under DeviceTestRunner, getting past startup with the AppStart helpers. All
 * menu choices go through chooseMenuItem, imitating the user. After each action that opens an
 * activity or dialog, launcher.step() runs before the result is read.
 */
package com.allaza.filelogprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.ListView;

import com.allaza.AGEphone.Activity.UserInterface.LogManager.LogManager;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging started from the main screen's menu writes both processes' lines to the log file; the log manager, opened
 * from the same menu, lists it and deletes it after confirmation once logging is stopped.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogManagerFilesTest {

    @Test
    public void logManagerListsTheLogFileAndDeletesItAfterConfirmation() throws Exception {
        // The startup screens must be passed in this order: EULA, accept, leave the sound wizard.
        // Only then is the main activity current.
        Launcher launcher = AppStart.startToEula();
        AppStart.acceptEula(launcher);
        AppStart.leaveSoundWizard(launcher);
        Activity main = launcher.currentActivity();
        chooseMenuItem(main, R.string.start_logging);
        // Logging is started before registering, so the file can hold lines from the registration.
        AppStart.register(launcher, AppStart.SETUP_LINK);

        List<File> files = FileLogProvider.loadFiles(main);
        // Both processes write into this single file.
        assertEquals(1, files.size());
        String text = new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("SipService")); // lines of the service process too

        chooseMenuItem(main, R.string.manage_logs);
        // Without this step the log manager would not yet be the current activity, and the cast
        // below would fail.
        launcher.step();
        LogManager logManager = (LogManager) launcher.currentActivity();
        ListView list = logManager.findViewById(R.id.logManagerList);
        assertEquals(1, list.getAdapter().getCount());

        // Logging is stopped before deleting.
        chooseMenuItem(logManager, R.string.stop_logging);
        logManager.findViewById(R.id.logManagerSelectButton).performClick();
        // Select, then delete, opens a confirmation dialog. Nothing is removed until that dialog
        // is answered.
        logManager.findViewById(R.id.logManagerDeleteButton).performClick();
        launcher.step();
        // getLatestDialog gives the most recently shown dialog, which here is the delete
        // confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.step();

        // The file is gone from disk, from the list shown, and from loadFiles.
        assertFalse(files.get(0).exists());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(FileLogProvider.loadFiles(main).isEmpty());
    }

    /** The user opens the activity's options menu and chooses the item with that title. */
    private static void chooseMenuItem(Activity activity, int titleId) {
        // Each call builds a fresh menu.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // onPrepareOptionsMenu runs as well, so the menu holds the items it leaves. This matches
        // what the user would see on opening the menu.
        activity.onPrepareOptionsMenu(menu);
        String title = activity.getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals is used because getTitle returns a CharSequence that need not be a
            // String.
            if (title.contentEquals(item.getTitle())) {
                ((RoboMenuItem) item).click();
                return;
            }
        }
        // Fails with the title that was sought, so a renamed or hidden item shows up in the
        // failure message.
        throw new AssertionError("no menu item " + title);
    }
}
