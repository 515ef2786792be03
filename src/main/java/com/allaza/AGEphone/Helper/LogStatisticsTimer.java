/*
 * Logs how much native heap is allocated, in megabytes and bytes, once on start and again on each
 * tick of a timer built with a 30000 interval; the constructor registers this object as the
 * timer's listener, so ticks call back into the same logging method.
 */
package com.allaza.AGEphone.Helper;

import android.os.Debug;

public class LogStatisticsTimer implements OnHandlerBasedTimerUpdatedListener {
    private final static String LOG_TAG = LogStatisticsTimer.class.getCanonicalName();

    private final static int LOG_INTERVAL = 30 * 1000;

    private final HandlerBasedTimer timer = new HandlerBasedTimer(LOG_INTERVAL);

    public LogStatisticsTimer() {
        timer.setOnHandlerBasedTimerListener(this);
    }

    /**
     * Starts the periodic memory usage logging
     */
    public void start() {
        logMemoryUsage("Start: ");
        timer.start();
    }

    /**
     * Stops the periodic memory usage logging
     */
    public void stop() {
        timer.stop();
    }

    public void logMemoryUsage(String prefix) {
        long memUsed = Debug.getNativeHeapAllocatedSize();
        // Integer division truncates toward zero, so 3,670,016 bytes logs as 3 MB.
        int memUsedMB = (int) (memUsed / (1024 * 1024));

        ManagedLog.v(LOG_TAG, prefix + "Memory Used: " + memUsedMB + " MB (" + memUsed + ")");
    }

    /* OnHandlerBasedTimerUpdatedListener */
    @Override
    public void onHandlerBasedTimerUpdated(HandlerBasedTimer source) {
        logMemoryUsage("");
    }
}
