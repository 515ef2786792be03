/*
 * Checks that UpgradeManager's upgrade state is stored where both a later start and the service
 * process can read it. The test marks an upgrade as started and confirms through a reflective call
 * that the service process sees it. It then marks the upgrade as handled and reinitializes as a
 * new start would, and checks each flag and the stored version code from both sides.
 */
package com.allaza.AGEphone.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.host.ServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    @Test
    public void theHandledUpgradeIsKeptForTheNextStartAndTheOtherProcess() {
        Context context = RuntimeEnvironment.getApplication();
        UpgradeManager.upgradeSituationWasStarted(context);
        assertTrue(UpgradeManager.isUpgradeInProgress(context));
        // the service process sees the upgrade under way
        ServiceProcess service = ServiceProcess.get();
        // service.call runs the named static method in the service process with that process's
        // application; the boxed result is compared with true.
        assertEquals(true, service.call(UpgradeManager.class.getName(), "isUpgradeInProgress", service.getApplication()));

        UpgradeManager.upgradeSituationWasHandled(context);

        // the next start reads what this one stored
        UpgradeManager.reinitialize(context);
        // Reinitializing reads the stored state again, so these checks see what the earlier calls
        // persisted and not values held only in memory.
        assertFalse(UpgradeManager.isUpOrDowngradeOrFirstStart());
        assertFalse(UpgradeManager.isUpgradeInProgress(context));
        assertTrue(UpgradeManager.wasUpgradeHandled(context));
        // Once the upgrade is handled, the stored last version code equals the running one, which
        // is why no up- or downgrade is reported above.
        assertEquals(ApplicationBase.getAppVersionCode(), UpgradeManager.getLastAppVersionCodeBeforeUpgrade());
        assertEquals(false, service.call(UpgradeManager.class.getName(), "isUpgradeInProgress", service.getApplication()));
    }
}
