/*
 * Covers the EULA shown at first start. Accepting it opens the AGEphone main activity, finishes
 * the starter activity and stores the acceptance. Declining it finishes the starter, leaves no
 * activity behind and keeps the acceptance false. eulaAccepted reads the flag through a newly
 * built settings object.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.ApplicationSettings;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceTestRunner.class)
public class EulaViewTest {

    /**
     * initialize() runs before the getter, so the flag comes from a freshly initialised
     * ApplicationSettings rather than from an object the test holds.
     */
    private static boolean eulaAccepted() {
        ApplicationSettings applicationSettings = new ApplicationSettings(RuntimeEnvironment.getApplication());
        applicationSettings.initialize();
        return applicationSettings.getUserHasAcceptedEula();
    }

    @Test
    public void acceptingTheEulaOfTheFirstStartOpensTheMainScreenAndIsRemembered() {
        Launcher launcher = AppStart.startToEula();
        Activity starter = launcher.currentActivity();

        starter.findViewById(R.id.EulaViewAccept).performClick();

        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof AGEphone, 20000));
        assertTrue(starter.isFinishing());
        assertTrue(eulaAccepted());
    }

    @Test
    public void decliningTheEulaEndsTheStartWithoutTheMainScreen() {
        Launcher launcher = AppStart.startToEula();
        Activity starter = launcher.currentActivity();

        starter.findViewById(R.id.EulaViewDeny).performClick();

        assertTrue(launcher.runUntil(starter::isFinishing, 20000));
        // The condition is always false, so this call only lets the launcher run for the given
        // span; its result is ignored, and the finishing activity can go away before
        // currentActivity() is checked.
        launcher.runUntil(() -> false, 1000);
        assertNull(launcher.currentActivity());
        assertFalse(eulaAccepted());
    }
}
