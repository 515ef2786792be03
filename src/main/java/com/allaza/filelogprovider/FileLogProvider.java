package com.allaza.filelogprovider;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Persistent file logging. While enabled, every posted line is appended to the log file of the
 * current day and process. In crash-only mode (the state after "stop logging") the latest lines
 * are only kept in memory and written to a crash file when the process dies of an uncaught
 * exception. The files lie in the "logs" folder of the app's files directory.
 */
public class FileLogProvider
{
    private static final String LOG_TAG = "FileLogProvider";

    private static final String PREFERENCES_NAME = "FileLogProvider";
    private static final String PREFERENCES_KEY_ENABLED = "Enabled";

    static final String LOG_DIRECTORY_NAME = "logs";

    /** Lines kept in memory for a crash file. */
    static final int CRASH_BUFFER_LINES = 1000;

    private static LogFormatter formatter = null;

    private static final ArrayDeque<String> crashBuffer = new ArrayDeque<>();

    private static File currentFile = null;

    private static Writer currentWriter = null;

    private static boolean isCrashHandlerInstalled = false;

    private static Context applicationContext = null;

    /**
     * Prepares the logging of this process; lines posted before are still accepted.
     */
    public static synchronized void initialize(Context context)
    {
        applicationContext = context.getApplicationContext();
        if (formatter == null)
        {
            formatter = new LogFormatter.Default(applicationContext);
        }

        if (!isCrashHandlerInstalled)
        {
            isCrashHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                writeCrashFile(applicationContext, thread, throwable);
                if (previousHandler != null)
                {
                    previousHandler.uncaughtException(thread, throwable);
                }
            });
        }
    }

    /**
     * Starts writing all lines to the log files.
     */
    public static void enable(Context context)
    {
        setEnabled(context, true);
    }

    /**
     * Stops writing the log files; only a crash still writes the latest lines.
     */
    public static void crashOnly(Context context)
    {
        setEnabled(context, false);
    }

    public static boolean isEnabled(Context context)
    {
        return getPreferences(context).getBoolean(PREFERENCES_KEY_ENABLED, false);
    }

    public static synchronized void postLog(Context context, int priority, String tag, String message)
    {
        if (formatter == null)
        {
            initialize(context);
        }

        String line = formatter.format(System.currentTimeMillis(), priority, tag, message);

        if (!isEnabled(context))
        {
            closeCurrentFile();
            crashBuffer.addLast(line);
            if (crashBuffer.size() > CRASH_BUFFER_LINES)
            {
                crashBuffer.removeFirst();
            }
            return;
        }

        try
        {
            File file = new File(getLogDirectory(context), new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_" + getProcessSuffix(context) + ".log");
            // A file deleted by the log manager is created again
            if (!file.equals(currentFile) || !file.exists())
            {
                closeCurrentFile();
                boolean isNewFile = !file.exists();
                currentWriter = new FileWriter(file, true);
                currentFile = file;
                if (isNewFile)
                {
                    currentWriter.write(formatter.header() + "\n");
                }
            }
            currentWriter.write(line + "\n");
            currentWriter.flush();
        }
        catch (IOException e)
        {
            Log.w(LOG_TAG, "postLog() Could not write log file: " + e.getMessage());
            closeCurrentFile();
        }
    }

    /**
     * @return the log files, newest first.
     */
    public static List<File> loadFiles(Context context)
    {
        File[] files = getLogDirectory(context).listFiles(File::isFile);
        if (files == null)
        {
            return new ArrayList<>();
        }

        List<File> result = new ArrayList<>(Arrays.asList(files));
        Collections.sort(result, (first, second) -> Long.compare(second.lastModified(), first.lastModified()));
        return result;
    }

    private static synchronized void setEnabled(Context context, boolean enabled)
    {
        getPreferences(context).edit().putBoolean(PREFERENCES_KEY_ENABLED, enabled).commit();
        if (!enabled)
        {
            closeCurrentFile();
        }
    }

    private static synchronized void writeCrashFile(Context context, Thread thread, Throwable throwable)
    {
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + getProcessSuffix(context) + ".log";
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(getLogDirectory(context), name))))
        {
            writer.println(formatter.header());
            for (String line : crashBuffer)
            {
                writer.println(line);
            }
            writer.println(formatter.format(System.currentTimeMillis(), Log.ASSERT, LOG_TAG, "Uncaught exception in thread '" + thread.getName() + "'"));
            throwable.printStackTrace(writer);
        }
        catch (IOException e)
        {
            Log.w(LOG_TAG, "writeCrashFile() Could not write crash file: " + e.getMessage());
        }
    }

    private static void closeCurrentFile()
    {
        if (currentWriter != null)
        {
            try
            {
                currentWriter.close();
            }
            catch (IOException e)
            {
                Log.w(LOG_TAG, "closeCurrentFile() " + e.getMessage());
            }
        }
        currentWriter = null;
        currentFile = null;
    }

    private static File getLogDirectory(Context context)
    {
        File directory = new File(context.getFilesDir(), LOG_DIRECTORY_NAME);
        if (!directory.isDirectory() && !directory.mkdirs())
        {
            Log.w(LOG_TAG, "getLogDirectory() Could not create " + directory);
        }
        return directory;
    }

    /**
     * Each process writes its own file, named by the part of the process name after the package.
     */
    private static String getProcessSuffix(Context context)
    {
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        if (processName == null)
        {
            return String.valueOf(Process.myPid());
        }
        if (processName.startsWith(context.getPackageName()))
        {
            processName = processName.substring(context.getPackageName().length());
        }
        String suffix = processName.replaceAll("[^A-Za-z0-9]", "");
        return suffix.isEmpty() ? "main" : suffix;
    }

    private static SharedPreferences getPreferences(Context context)
    {
        // The activity switches logging while the service process writes as well
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
    }
}
