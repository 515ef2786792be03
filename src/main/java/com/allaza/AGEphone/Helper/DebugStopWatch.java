/*
 * Logs elapsed time at debug checkpoints, sharing static start and last timestamps across all
 * callers.
 */
package com.allaza.AGEphone.Helper;

import android.os.SystemClock;

public class DebugStopWatch
{
    private static long lastTime;
    private static long startTime;

    public static void startMeasure()
    {
        ManagedLog.e("", String.format("starting time measurement"));

        // Thread CPU time, not wall-clock time, so time spent waiting is not counted. Call this
        // before any update, or both timestamps are 0.
        lastTime = SystemClock.currentThreadTimeMillis();
        startTime = lastTime;
    }

    public static void updateMeasure(String logTextFormat, Object... logParameters)
    {
        updateMeasure(String.format(logTextFormat, logParameters));
    }

    public static void updateMeasure(String logText)
    {
        long currentTime = SystemClock.currentThreadTimeMillis();

        // The first number is the time since the previous checkpoint, the second the time since
        // the start; checkpoints at 40 and 100 ms log 40 / 40 and then 60 / 100.
        ManagedLog.e("", String.format("time measurement : %d / %d (%s)", 
                currentTime - lastTime,
                currentTime - startTime,
                logText));

        lastTime = currentTime;
    }

}
