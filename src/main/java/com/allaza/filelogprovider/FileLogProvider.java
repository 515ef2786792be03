/*
 * Each static method sends a method name, plus an already formatted line for log lines, through
 * ContentResolver.call() to the synchronized call() of the provider, which dispatches to the file
 * writing. Lines are formatted in the calling process, so their time and thread id are the
 * caller's, while file headers come from the provider's own formatter. The enabled flag is kept in
 * SharedPreferences of the log process and read for each line, so enable() and crashOnly() act
 * from the next line on. A process reports its crashes only after initialize() has run there;
 * postLog() runs it on first use.
 */
package com.allaza.filelogprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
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
 * Persistent file logging for all processes of the app. The provider runs in the log process
 * (manifest: android:process=":log") and is the only writer of the log files; the static methods
 * reach it from any process through ContentResolver.call(). While enabled, every posted line is
 * appended to the log file of the current day. In crash-only mode (the state after "stop
 * logging") the latest lines are only kept, and written to a crash file when a process dies of an
 * uncaught exception. The files lie in the "logs" folder of the app's files directory.
 */
public class FileLogProvider extends ContentProvider
{
    private static final String LOG_TAG = "FileLogProvider";

    /**
     * call() builds the provider URI from the package name plus this suffix for every request.
     */
    private static final String AUTHORITY_SUFFIX = ".filelogprovider";

    /**
     * These names are the whole protocol between the static methods and call(); a name call() does
     * not know is passed on to ContentProvider.call().
     */
    private static final String METHOD_ENABLE = "enable";
    private static final String METHOD_CRASH_ONLY = "crashOnly";
    private static final String METHOD_IS_ENABLED = "isEnabled";
    private static final String METHOD_POST_LOG = "postLog";
    private static final String METHOD_CRASH = "crash";

    private static final String KEY_LINE = "line";
    private static final String KEY_RESULT = "result";

    private static final String PREFERENCES_NAME = "FileLogProvider";
    private static final String PREFERENCES_KEY_ENABLED = "Enabled";

    static final String LOG_DIRECTORY_NAME = "logs";

    /** Lines kept for a crash file. */
    static final int CRASH_BUFFER_LINES = 1000;

    /** The formatter of the calling process. */
    private static LogFormatter formatter = null;

    /**
     * Guards the handler, so that repeated initialize() calls neither chain it again nor report
     * one crash several times.
     */
    private static boolean isCrashHandlerInstalled = false;

    private static Context applicationContext = null;

    // State of the provider (log process)
    private LogFormatter providerFormatter;

    /**
     * Exists only in the provider instance of the log process. It therefore holds the latest lines
     * from all processes, and it starts empty after the log process restarts.
     */
    private final ArrayDeque<String> crashBuffer = new ArrayDeque<>();

    /**
     * Kept together with currentWriter: both are null while no file is open.
     */
    private File currentFile = null;

    private Writer currentWriter = null;

    // region Client side (any process)

    /**
     * Prepares the logging of the calling process: reports its uncaught exceptions to the provider.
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
            // The earlier handler is kept and called after the report, so the usual handling of an
            // uncaught exception still follows.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                StringWriter stackTrace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stackTrace));
                // ContentResolver.call() returns only after the provider has handled the request,
                // so the crash file is written before the previous handler gets the throwable.
                call(applicationContext, METHOD_CRASH, formatter.format(System.currentTimeMillis(), Log.ASSERT, LOG_TAG,
                        "Uncaught exception in thread '" + thread.getName() + "' (pid " + Process.myPid() + ")\n" + stackTrace));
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
        call(context, METHOD_ENABLE, null);
    }

    /**
     * Stops writing the log files; only a crash still writes the latest lines.
     */
    public static void crashOnly(Context context)
    {
        call(context, METHOD_CRASH_ONLY, null);
    }

    public static boolean isEnabled(Context context)
    {
        Bundle result = call(context, METHOD_IS_ENABLED, null);
        return result != null && result.getBoolean(KEY_RESULT);
    }

    public static void postLog(Context context, int priority, String tag, String message)
    {
        // Lazy setup lets postLog() work before initialize(), and it also installs the crash
        // handler on that first use.
        if (formatter == null)
        {
            initialize(context);
        }
        call(context, METHOD_POST_LOG, formatter.format(System.currentTimeMillis(), priority, tag, message));
    }

    /**
     * @return the log files, newest first.
     */
    public static List<File> loadFiles(Context context)
    {
        // The filter skips folders. listFiles() gives null when the folder cannot be listed, and
        // that case becomes an empty list.
        File[] files = getLogDirectory(context).listFiles(File::isFile);
        if (files == null)
        {
            return new ArrayList<>();
        }

        List<File> result = new ArrayList<>(Arrays.asList(files));
        // Second is compared with first, so newer files sort first: with lastModified values of
        // 200 and 100, the file of 200 comes ahead.
        Collections.sort(result, (first, second) -> Long.compare(second.lastModified(), first.lastModified()));
        return result;
    }

    private static Bundle call(Context context, String method, String line)
    {
        Bundle extras = new Bundle();
        extras.putString(KEY_LINE, line);
        try
        {
            // Any RuntimeException from the resolver is caught below, so logging never throws into
            // the caller.
            return context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + AUTHORITY_SUFFIX), method, null, extras);
        }
        catch (RuntimeException e)
        {
            // The log process is not reachable; the line is lost
            Log.w(LOG_TAG, method + "() " + e.getMessage());
            return null;
        }
    }

    private static File getLogDirectory(Context context)
    {
        File directory = new File(context.getFilesDir(), LOG_DIRECTORY_NAME);
        // A failed mkdirs() is only logged. The folder is still returned, and writes into it then
        // fail with an IOException that their callers catch.
        if (!directory.isDirectory() && !directory.mkdirs())
        {
            Log.w(LOG_TAG, "getLogDirectory() Could not create " + directory);
        }
        return directory;
    }

    // endregion

    // region Provider side (log process)

    @Override
    public boolean onCreate()
    {
        providerFormatter = new LogFormatter.Default(getContext());
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras)
    {
        String line = extras != null ? extras.getString(KEY_LINE) : null;
        Bundle result = new Bundle();

        switch (method)
        {
            case METHOD_ENABLE:
                // commit() writes synchronously, so a following isEnabled or postLog already sees
                // the new value.
                getPreferences().edit().putBoolean(PREFERENCES_KEY_ENABLED, true).commit();
                break;
            case METHOD_CRASH_ONLY:
                getPreferences().edit().putBoolean(PREFERENCES_KEY_ENABLED, false).commit();
                // Closing clears currentFile, so after a later enable the next line opens the
                // day's file again.
                closeCurrentFile();
                break;
            case METHOD_IS_ENABLED:
                result.putBoolean(KEY_RESULT, getPreferences().getBoolean(PREFERENCES_KEY_ENABLED, false));
                break;
            case METHOD_POST_LOG:
                writeLine(line);
                break;
            case METHOD_CRASH:
                writeCrashFile(line);
                break;
            default:
                return super.call(method, arg, extras);
        }
        return result;
    }

    private void writeLine(String line)
    {
        // The line is buffered before the enabled check, so a crash file written in crash-only
        // mode still has the latest lines. Past 1000 lines the oldest is dropped: adding the
        // 1001st removes the first.
        crashBuffer.addLast(line);
        if (crashBuffer.size() > CRASH_BUFFER_LINES)
        {
            crashBuffer.removeFirst();
        }

        if (!getPreferences().getBoolean(PREFERENCES_KEY_ENABLED, false))
        {
            return;
        }

        try
        {
            // The name is derived from today's date for every line, so the first line after
            // midnight gets a new name and the check below switches files.
            File file = new File(getLogDirectory(getContext()), new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
            // A file deleted by the log manager is created again
            if (!file.equals(currentFile) || !file.exists())
            {
                closeCurrentFile();
                // Checked before FileWriter creates the file, so only a new file gets the header.
                boolean isNewFile = !file.exists();
                // Append mode keeps lines already written to today's file, for example after
                // crashOnly() and enable() on the same day.
                currentWriter = new FileWriter(file, true);
                currentFile = file;
                if (isNewFile)
                {
                    currentWriter.write(providerFormatter.header() + "\n");
                }
            }
            currentWriter.write(line + "\n");
            // Flushed after each line, so the file is complete even if the log process dies.
            currentWriter.flush();
        }
        catch (IOException e)
        {
            Log.w(LOG_TAG, "writeLine() Could not write log file: " + e.getMessage());
            closeCurrentFile();
        }
    }

    private void writeCrashFile(String crashReport)
    {
        // Names carry the time to the second, and FileWriter without append replaces any file of
        // the same name.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        // PrintWriter does not throw on write errors, so only opening the file can reach the
        // catch; try-with-resources closes the writer.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(getLogDirectory(getContext()), name))))
        {
            writer.println(providerFormatter.header());
            for (String line : crashBuffer)
            {
                writer.println(line);
            }
            writer.println(crashReport);
        }
        catch (IOException e)
        {
            Log.w(LOG_TAG, "writeCrashFile() Could not write crash file: " + e.getMessage());
        }
    }

    private void closeCurrentFile()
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

    private SharedPreferences getPreferences()
    {
        return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    // endregion
}
