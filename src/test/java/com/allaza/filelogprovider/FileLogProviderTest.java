/*
 * Exercises FileLogProvider's static API on the Robolectric application context, covering both of
 * its modes. While logging is enabled, each posted line goes straight into one file that loadFiles
 * lists, and that file's text begins with the package name. In crash-only mode, nothing is written
 * to a file. The lines are kept, though, and the default uncaught-exception handler writes them
 * into a file named crash_ along with the exception. Each test calls initialize before anything
 * else.
 */
package com.allaza.filelogprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLogProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8. Each read happens after postLog returns, so a line is
        // expected on disk as soon as it is posted.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startLoggingWritesLinesToAListedFileAndStopLoggingStopsWriting() throws Exception {
        FileLogProvider.initialize(context);
        FileLogProvider.enable(context);
        assertTrue(FileLogProvider.isEnabled(context));

        FileLogProvider.postLog(context, Log.INFO, "SipService", "first line");
        FileLogProvider.postLog(context, Log.WARN, "SipService", "second line");

        List<File> files = FileLogProvider.loadFiles(context);
        assertEquals(1, files.size());
        String text = read(files.get(0));
        assertTrue(text.startsWith(context.getPackageName()));
        // Each line is written as level letter, slash, tag, colon and message. For example,
        // Log.INFO with tag SipService gives "I/SipService: first line".
        assertTrue(text.contains("I/SipService: first line"));
        assertTrue(text.contains("W/SipService: second line"));

        // Switching to crash-only mode is how logging is turned off. isEnabled then reports false.
        FileLogProvider.crashOnly(context);
        assertFalse(FileLogProvider.isEnabled(context));
        FileLogProvider.postLog(context, Log.INFO, "SipService", "not written");
        // The same File object is read again, and the line posted after the switch must be absent
        // from it.
        assertFalse(read(files.get(0)).contains("not written"));

        // A file deleted by the log manager is written anew, with its header, once logging runs again
        assertTrue(files.get(0).delete());
        FileLogProvider.enable(context);
        FileLogProvider.postLog(context, Log.INFO, "SipService", "after delete");
        files = FileLogProvider.loadFiles(context);
        assertEquals(1, files.size());
        text = read(files.get(0));
        assertTrue(text.startsWith(context.getPackageName()));
        assertTrue(text.contains("after delete"));
    }

    @Test
    public void inCrashOnlyModeACrashWritesTheLatestLinesToACrashFile() throws Exception {
        FileLogProvider.initialize(context);
        FileLogProvider.crashOnly(context);
        FileLogProvider.postLog(context, Log.DEBUG, "Dial", "line kept for a crash");
        // In crash-only mode, posted lines create no file until a crash occurs.
        assertTrue(FileLogProvider.loadFiles(context).isEmpty());

        // The handler is called directly on the test thread rather than by throwing. The test
        // relies on a handler having been set and on this call returning.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        List<File> files = FileLogProvider.loadFiles(context);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().startsWith("crash_"));
        String text = read(files.get(0));
        // The file holds the DEBUG line posted before the crash, followed by the exception's class
        // and message.
        assertTrue(text.contains("D/Dial: line kept for a crash"));
        assertTrue(text.contains("IllegalStateException: boom"));
    }
}
