package com.allaza.AGEphone.Helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.allaza.AGEphone.ApplicationBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterProcessLockingAndCrashReportTest {
    @Before
    public void startActivitySide() {
        ShadowApplication.setProcessName("com.allaza.AGEphone.Activity");
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void aCriticalSectionTheOtherProcessHoldsCannotBeEntered() {
        InterProcessLocking.enterCriticalSection("own");
        assertTrue(InterProcessLocking.canEnterCriticalSection("own"));
        InterProcessLocking.leaveCriticalSection("own");

        // the service process takes the section; its flags reach this process through the shared preferences
        InterProcessLocking.testOccupyCriticalSection("held", ApplicationBase.ProcessType.SERVICE);

        assertFalse(InterProcessLocking.canEnterCriticalSection("held"));
        assertFalse(InterProcessLocking.enterCriticalSection("held", true));
    }

    @Test
    public void aFixedKnownIssueIsRecordedInACrashReport() {
        ShadowLog.clear();
        ErrorManager.handleKnownException(ErrorManager.KnownIssueType.NPE_IN_FILE_STORAGE_SUPERVISOR,
                ErrorManager.ErrorEventType.WARNING, "InterProcessLockingAndCrashReportTest",
                new NullPointerException("lost file"));

        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            recorded |= item.type == Log.WARN && item.msg.contains("NullPointerException: lost file");
        }
        assertTrue(recorded);
    }
}
