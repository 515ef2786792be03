/*
 * Produces the header that opens each new log or crash file and the text of each log line. Default
 * builds the header from the package manager and Build. It builds each line from the given time,
 * the formatting thread's id, a priority letter, the tag and the message.
 */
package com.allaza.filelogprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns log lines into the text written to the log files. header() starts every new file.
 */
public interface LogFormatter
{
    String header();

    String format(long timeMillis, int priority, String tag, String message);

    /**
     * Header with the package, its version and the device; lines with time, thread, priority and
     * tag.
     */
    class Default implements LogFormatter
    {
        protected final Context context;

        public Default(Context context)
        {
            this.context = context;
        }

        @Override
        public String header()
        {
            String versionName;
            try
            {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // Keeps the header usable when the package info cannot be read.
                versionName = "-";
            }
            return context.getPackageName() + " " + versionName
                    + " (Android " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL + ")";
        }

        @Override
        public String format(long timeMillis, int priority, String tag, String message)
        {
            // A new SimpleDateFormat is created on each call, because one instance must not be
            // shared between threads. The thread id is that of the thread calling format().
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis))
                    + " " + Thread.currentThread().getId() + " " + priorityLetter(priority) + "/" + tag + ": " + message;
        }

        private static String priorityLetter(int priority)
        {
            switch (priority)
            {
                case Log.VERBOSE: return "V";
                case Log.DEBUG: return "D";
                case Log.INFO: return "I";
                case Log.WARN: return "W";
                case Log.ERROR: return "E";
                // Log.ASSERT and any unknown priority map to "A"; for example, Log.WARN gives "W"
                // but 99 gives "A".
                default: return "A";
            }
        }
    }
}
