/*
 * Sets the calling thread's priority through android.os.Process.setThreadPriority, logging the
 * requested value first.
 */
package com.allaza.AGEphone.JNI;

import com.allaza.AGEphone.Helper.ManagedLog;

public class ThreadHelper {
    private static final String LOG_TAG = "ThreadHelper";

    public static void setThreadPriority(int priority) {
        ManagedLog.v(LOG_TAG, "setThreadPriority() priority = " + priority);
        android.os.Process.setThreadPriority(priority);
    }
}
