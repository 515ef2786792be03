// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics, served by no registry
// here; crash reporting is not rebuilt): keeps the custom keys, log lines and recorded exceptions it is given, in
// this process, and writes each recorded report to the system log. There is no server to send reports to.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private final List<String> unsentReports = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        logLines.add(message);
    }

    /** A non-fatal report: the keys and log lines so far, and the exception. */
    public synchronized void recordException(Throwable throwable) {
        String report = "keys " + customKeys + "\nlog " + logLines + "\n" + Log.getStackTraceString(throwable);
        unsentReports.add(report);
        Log.w(TAG, "non-fatal report " + unsentReports.size() + ": " + report);
    }

    public synchronized void sendUnsentReports() {
        Log.i(TAG, unsentReports.size() + " report(s) kept: no crash reporting server");
    }
}
