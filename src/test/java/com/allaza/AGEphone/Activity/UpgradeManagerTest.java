package com.allaza.AGEphone.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.allaza.AGEphone.ApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    @Test
    public void anUpgradeIsDetectedOnceAndItsHandlingIsKeptForTheNextStart() {
        // an earlier version left its version in SharedPreferences; the activity side of this one starts
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(UpgradeManager.PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE).edit()
                .putInt(UpgradeManager.PREFERENCES_LAST_APP_VERSION_CODE_IDENTIFIER, 170000)
                .putString(UpgradeManager.PREFERENCES_LAST_APP_VERSION_NAME_IDENTIFIER, "1.7.000").commit();
        ShadowApplication.setProcessName("com.allaza.AGEphone.Activity");
        RuntimeEnvironment.getApplication().onCreate();

        assertTrue(UpgradeManager.isUpgrade());
        assertEquals(170000, UpgradeManager.getLastAppVersionCodeBeforeUpgrade());

        UpgradeManager.upgradeSituationWasStarted(context);
        assertTrue(UpgradeManager.isUpgradeInProgress(context));
        UpgradeManager.upgradeSituationWasHandled(context);

        // the next start reads what this one stored
        UpgradeManager.reinitialize(context);
        assertFalse(UpgradeManager.isUpOrDowngradeOrFirstStart());
        assertFalse(UpgradeManager.isUpgradeInProgress(context));
        assertTrue(UpgradeManager.wasUpgradeHandled(context));
        assertEquals(ApplicationBase.getAppVersionCode(), UpgradeManager.getLastAppVersionCodeBeforeUpgrade());
    }
}
