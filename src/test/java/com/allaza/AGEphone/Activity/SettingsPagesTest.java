/*
 * Opens each settings layout in PAGES through SettingsActivity under Robolectric and collects
 * every page that fails, so one run reports all broken pages instead of stopping at the first. For
 * each page, show() must start an activity. The started Intent is replayed into a new controller
 * and the main looper is drained. The page counts as shown only if the activity is not finishing,
 * a SettingsSubView sits in its content view and its title is non-empty. Exceptions are reduced to
 * their innermost cause and added to the same list, which the single final assert prints.
 */
package com.allaza.AGEphone.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.agephonelibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Every settings page opens in the settings screen for the current profile: its layout inflates, its widgets find their settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * Layout ids handed to SettingsActivity.show; adding a layout here is enough to have it
     * checked by the test.
     */
    private static final int[] PAGES = {
            R.layout.view_settings_quick, R.layout.view_settings_quick_cocodaphone, R.layout.view_settings_ntt_quick,
            R.layout.view_common_public_server_settings, R.layout.view_settings_details, R.layout.view_settings_edit_account,
            R.layout.view_settings_general, R.layout.view_settings_action_url, R.layout.view_settings_sip,
            R.layout.view_settings_network, R.layout.view_settings_media, R.layout.view_settings_media_detailed,
            R.layout.view_settings_codec_priorities, R.layout.view_settings_codec_priorities_3g,
            R.layout.view_settings_codec_properties, R.layout.view_settings_power, R.layout.view_settings_park,
            R.layout.view_settings_dialing_rules, R.layout.view_settings_dialing_rule_new,
            R.layout.view_settings_contact_management, R.layout.view_settings_contact_management_and_history,
            R.layout.view_settings_profiles_management,
    };

    @Before
    public void startActivitySide() {
        // The process name is set before onCreate so the application starts up as it does in the
        // activity process; idling the main looper then runs the work that startup posted before
        // the first page opens.
        ShadowApplication.setProcessName("com.allaza.AGEphone.Activity");
        RuntimeEnvironment.getApplication().onCreate();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everySettingsPageOpensWithItsTitle() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> failed = new ArrayList<>();
        for (int page : PAGES) {
            String name = app.getResources().getResourceEntryName(page);
            SettingsActivity.show(app, page);
            // show() only asks the application to start an activity; the Intent is taken from the
            // shadow and built by hand so the test holds a controller it can inspect and tear
            // down.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertNotNull(name, intent);
            try {
                // setup() drives create, start, resume and makes the activity visible in one call.
                ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
                SettingsActivity settings = controller.get();
                ShadowLooper.idleMainLooper();
                // The inflated page is the first child of android.R.id.content; the
                // SettingsSubView may sit deeper inside it, hence the recursive search.
                View pageRoot = ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
                SettingsSubView subView = findSubView(pageRoot);
                if (settings.isFinishing() || subView == null || settings.getTitle() == null || settings.getTitle().length() == 0) {
                    failed.add(name + " (not shown)");
                }
                // Each activity is torn down before the next page opens, so pages never share a
                // live SettingsActivity.
                controller.pause().stop().destroy();
            } catch (RuntimeException | Error e) {
                // Errors during inflation tend to arrive wrapped; walking to the end of the cause
                // chain keeps the report to the error that names the page's real problem.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        // Comparing against an empty list makes a failure print every failed page name with its
        // reason.
        assertEquals("settings pages that did not open", new ArrayList<String>(), failed);
    }

    /**
     * Depth-first search that returns the first SettingsSubView met in child order, or null when
     * the tree holds none.
     */
    private static SettingsSubView findSubView(View view) {
        if (view instanceof SettingsSubView) {
            return (SettingsSubView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SettingsSubView found = findSubView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
