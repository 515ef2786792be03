/*
 * Checks that a named critical section held in one process blocks the other. ServiceProcess.call
 * invokes the static InterProcessLocking methods by class and method name on the service side.
 * Also checks that ErrorManager.handleKnownException writes a warning containing the exception
 * text under the FirebaseCrashlytics log tag.
 */
package com.allaza.AGEphone.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.allaza.AGEphone.host.ServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterProcessLockingAndCrashReportTest {
    @Test
    public void aCriticalSectionOneProcessHoldsCannotBeEnteredByTheOther() {
        ServiceProcess service = ServiceProcess.get();
        String locking = InterProcessLocking.class.getName();

        InterProcessLocking.enterCriticalSection("upgrade");
        assertEquals(false, service.call(locking, "canEnterCriticalSection", "upgrade"));
        // While the app process holds "upgrade", the service's enterCriticalSection call with the
        // extra true argument returns false.
        assertEquals(false, service.call(locking, "enterCriticalSection", "upgrade", true));

        InterProcessLocking.leaveCriticalSection("upgrade");
        assertEquals(true, service.call(locking, "enterCriticalSection", "upgrade", true));
        // Now the service holds the section, and the app process can enter again only after the
        // service leaves.
        assertFalse(InterProcessLocking.canEnterCriticalSection("upgrade"));
        service.call(locking, "leaveCriticalSection", "upgrade");
        assertTrue(InterProcessLocking.canEnterCriticalSection("upgrade"));
    }

    @Test
    public void aFixedKnownIssueIsRecordedInACrashReport() {
        // Clearing the captured logs first means only this call's output is searched.
        ShadowLog.clear();
        ErrorManager.handleKnownException(ErrorManager.KnownIssueType.NPE_IN_FILE_STORAGE_SUPERVISOR,
                ErrorManager.ErrorEventType.WARNING, "InterProcessLockingAndCrashReportTest",
                new NullPointerException("lost file"));

        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            // The |= means a single matching item suffices. It must be a WARN entry whose message
            // contains both the exception class and the message "lost file".
            recorded |= item.type == Log.WARN && item.msg.contains("NullPointerException: lost file");
        }
        assertTrue(recorded);
    }
}
