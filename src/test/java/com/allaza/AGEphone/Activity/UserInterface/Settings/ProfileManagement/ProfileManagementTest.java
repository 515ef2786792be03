/*
 * Drives profile management from the main screen: openProfileManagement opens the page, newProfile
 * goes through the new-profile entry, the template dialog and the name dialog, and the test checks
 * that both the repository and the list gain the new profile. find and collect walk a view tree to
 * locate views by class, here the list's entries and the template dialog's texts. newProfile does
 * not step after the final OK, so its caller waits for the result.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class ProfileManagementTest {

    /**
     * Depth-first and pre-order: a view is added before its descendants, children in index order;
     * a view that is not a ViewGroup ends the walk down that branch.
     */
    static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * Returns a new list, empty when nothing matches; the root itself counts if it is of the type.
     */
    public static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    /** From the main screen: the settings tab, then its profile management. */
    public static SettingsActivity openProfileManagement(Launcher launcher) {
        Activity main = launcher.currentActivity();
        main.findViewById(R.id.TabButtonSettings).performClick();
        launcher.step();
        main.findViewById(R.id.ProfileManagementButton).performClick();
        // The page counts as open once a SettingsActivity is in front, within the 10000 limit.
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof SettingsActivity, 10000));
        return (SettingsActivity) launcher.currentActivity();
    }

    /** The list's new-profile entry, the template of that name in the folder of this location's templates, the name. */
    public static void newProfile(Launcher launcher, View list, String template, String name) {
        List<View> newProfileEntry = find(list, NewSettingsProfileView.class);
        // Exactly one new-profile entry is expected, so the click cannot go to the wrong view.
        assertEquals(1, newProfileEntry.size());
        newProfileEntry.get(0).performClick();
        launcher.step();

        AlertDialog templateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The folder is opened first so that its templates' rows are in the dialog.
        templateDialog.findViewById(R.id.FolderClosedGroup).performClick();
        View chosen = null;
        // Every TextView in the dialog is checked: the row is the parent of the TemplateName text
        // equal to the template, and with several matches the last one wins; contentEquals
        // compares against the CharSequence that getText returns.
        for (View text : find(templateDialog.getWindow().getDecorView(), TextView.class))
            if (text.getId() == R.id.TemplateName && template.contentEquals(((TextView) text).getText()))
                chosen = (View) text.getParent();
        assertNotNull(chosen);
        chosen.performClick();
        launcher.step();

        // The template click opens a second dialog for the name, now the latest one.
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.ProfileName)).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewProfileIsMadeFromAChosenTemplateAndTheGivenName() {
        Launcher launcher = AppStart.startRegistered();
        SettingsActivity management = openProfileManagement(launcher);
        assertTrue(management.getSettingsSubView() instanceof SettingsProfilesManagementView);
        // The count before the new profile, so growth by exactly one can be checked.
        int profileCount = SettingsProfileRepository.getProfileCount();
        View list = management.findViewById(R.id.SettingsProfilesList);
        assertEquals(profileCount, find(list, SettingsProfileView.class).size());

        newProfile(launcher, list, "Standard SIP server", "Office");
        // The repository is checked first, then the names; the list is awaited on its own at the
        // end.
        assertTrue(launcher.runUntil(() -> SettingsProfileRepository.getProfileCount() == profileCount + 1, 10000));

        List<String> names = new ArrayList<>();
        for (int i = 0; i < SettingsProfileRepository.getProfileCount(); i++)
            names.add(SettingsProfileRepository.getProfile(i).getProfileNameByUser());
        // The names list is the failure message, showing which names do exist.
        assertTrue(names.toString(), names.contains("Office"));
        assertTrue(launcher.runUntil(() -> find(list, SettingsProfileView.class).size() == profileCount + 1, 10000));
    }
}
