/*
 * Routes the application's log calls through Timber behind a configurable level filter. A static
 * block supplies a default prefix and level, so logging works before initLog. initLog then sets
 * the prefix, re-reads the level and plants the debug, file and Crashlytics trees. Each of e, w,
 * i, d and v checks dolog and builds the text with prepareLogMessage. It then sets logPrefix as
 * the Timber tag and hands the message and format args to Timber. The tagged, println and
 * debugPrint variants only reshape their arguments and funnel into those five.
 */
package com.allaza.AGEphone.Helper;

import android.content.Intent;
import android.util.Log;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.filelogprovider.FileLogProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class ManagedLog
{
    // === initialization ===
    public static void initLog(final String applicationName, final String programPart)
    {
        // programPart must be non-null because its length is read below. An empty one leaves just
        // the application name: ("App", "") gives "App" and ("App", "UI") gives "App UI".
        ManagedLog.applicationName = applicationName;
        ManagedLog.programPart = programPart;

        // update the combined log prefix
        logPrefix = ManagedLog.applicationName + (ManagedLog.programPart.length() == 0 ? "" : " " + ManagedLog.programPart);

        // read the log level
        logLevel =  AGEphoneProfile.getLogLevel();

        // Timber keeps every tree it has planted, so each initLog call adds another set, and a
        // second call would repeat every line in each destination.
        Timber.plant(new Timber.DebugTree());

        // enable persistent file logging, if requested
        if(AGEphoneProfile.logToFile())
        {
            FileLogProvider.initialize(ApplicationBase.getContext());
            Timber.plant(new FileTree());
        }

        // enable crashlytics, if we use it
        if(AGEphoneProfile.useCrashlytics())
        {
            Timber.plant(new CrashlyticsTree());
        }
    }


    // === formating helpers ===
    private static String prepareLogMessage(String tag, String message, final boolean debugPositionEnabled)
    {
        // add tags prefix, if there is one
        if(tag != null && !tag.isEmpty())
            tag += " ";

        // combine tag, message and the position data for debugging case
        return tag + message + (debugPositionEnabled ? getDebugPositionData() : "");
    }

    /**
     * Expects the intent to carry an "eventType" extra; the group and category come from two
     * lookup maps keyed by that type, and an unmapped type prints as null. The multi-line block is
     * logged at debug level with the bracketed label MESSAGING.
     */
    public static void logIntent(String tag, String message, Intent intent)
    {
        // extract the details from the intent
        final MessagingTypes.EventType eventType = (MessagingTypes.EventType) intent.getSerializableExtra("eventType");
        final MessagingTypes.EventGroup eventGroup = MessagingTypes.mappingEventTypeToEventGroup.get(eventType);
        final MessagingTypes.EventCategory eventCategory = MessagingTypes.mappingEventTypeToEventCategory.get(eventType);

        // prepare a nice logging output
        message += "\n";
        message += String.format("   eventType = %s", eventType);
        message += "\n";
        message += String.format("   eventGroup = %s", eventGroup);
        message += "\n";
        message += String.format("   eventCategory = %s", eventCategory);
        message += "\n";
        message += String.format("   Bundle = %s", intent.getExtras().toString());

        // print the message
        dTagged(tag, "MESSAGING", message);
    }


    // === logger helpers ===
    public enum LogLevel
    {
        /**
         * The numbers order the levels: dolog passes a call when its level's number is at most the
         * configured one. So DISABLED at -1 blocks every logging call, and MUTEX at 6 passes them
         * all.
         */
        DISABLED(-1),
        CRITICAL_ERROR(0),
        ERROR(1),
        WARNING(2),
        INFO(3),
        DEBUG(4),
        VERBOSE(5),
        MUTEX(6);

        private final int intValue;
        LogLevel(final int inputValue)
        {
            intValue = inputValue;
        }

        public int toInt()
        {
            return intValue;
        }

        public static int toInt(final LogLevel inputValue)
        {
            return inputValue.intValue;
        }

        /**
         * Linear search for the matching number. An unknown value such as 7 falls back to
         * DEFAULT_VALUE (VERBOSE) with a warning sent through w, which is itself subject to the
         * current level.
         */
        public static LogLevel fromInt(final int inputValue)
        {
            LogLevel result = null;
            for(final LogLevel currentValue : values())
            {
                if(inputValue == currentValue.intValue)
                {
                    result = currentValue;
                    break;
                }
            }

            if(result == null)
            {
                result = DEFAULT_VALUE;
                w(LOG_TAG, "fromInt() \"" + inputValue + "\" is not a valid value. Using default value instead: " + result);
            }

            return result;
        }

        /**
         * valueOf only matches an exact constant name, so "info", an unknown name or null all
         * throw inside valueOf and return DEFAULT_VALUE with a warning.
         */
        public static LogLevel safeValueOf(final String inputValue)
        {
            LogLevel result = DEFAULT_VALUE;
            try
            {
                result = valueOf(inputValue);
            }
            catch(Exception e)
            {
                w(LOG_TAG, "safeValueOf() \"" + inputValue + "\" is not a valid value. Using default value instead: " + result);
            }

            return result;
        }

        private static final String LOG_TAG = "LogLevel";
        public static final LogLevel DEFAULT_VALUE = VERBOSE;
    }

    /**
     * Static state read by every logging call. logLevel and boostedLogTags are replaced as a
     * whole, never mutated in place, and logPrefix is computed only in the static block and in
     * initLog.
     */
    private static LogLevel logLevel;
    private static Set<String> boostedLogTags;
    private static String applicationName, programPart, logPrefix;

    /**
     * Runs at class load, so a call made before initLog already filters by the profile's level and
     * is tagged "Application Startup". The boosted-tag set starts empty, so checkForBoostedLogTag
     * never sees null.
     */
    static
    {
        // set default value to avoid null pointer on static initialization
        if(boostedLogTags == null)
            boostedLogTags = new HashSet<>();

        logLevel = AGEphoneProfile.getLogLevel();
        applicationName = "Application";
        programPart = "Startup";
        logPrefix = applicationName + " " + programPart;
    }

    // ==== classic logger API ====
    public static void e(String tag, String message, Object... args)
    {
        if (dolog(LogLevel.ERROR))
        {
            // Unlike the other levels, errors get the caller position appended whenever the
            // profile is in debug mode, with no boosted tag needed.
            message = prepareLogMessage(tag, message, AGEphoneProfile.isDebug());
            // Timber.tag applies only to the next log call, so it is set right before each one;
            // the caller's own tag travels inside the message text instead.
            Timber.tag(logPrefix);
            Timber.e(message, args);
        }
    }

    /**
     * The bracketed label goes between the tag and the text, e.g. tag "Call", tags "SIP" and
     * message "failed" end up as "Call [SIP] failed".
     */
    public static void eTagged(String tag, String tags, String message, Object... args)
    {
        e(tag, appendTagsToMessage(tags, message), args);
    }

    /**
     * Frames 0 to 2 of the new Throwable are this method, prepareLogMessage and the level method,
     * so the scan starts at 3. It then skips further ManagedLog frames such as eTagged, println or
     * debugPrint and returns the first outside caller as " [ at Class.method(File.java:42) ]". If
     * frames 3 to 9 are all ManagedLog frames, nothing is appended.
     */
    private static String getDebugPositionData()
    {
        final StackTraceElement[] stack = (new Throwable()).getStackTrace();

        for(int i = 3; i < 10; i++)
        {
            final StackTraceElement ste = stack[i];

            if(!ste.getClassName().equals(ManagedLog.class.getName()))
            {
                return (" [ " + String.format("at %s.%s(%s:%d)", ste.getClassName(), ste.getMethodName(),
                        ste.getFileName(), ste.getLineNumber()) + " ]");
            }
        }

        return "";
    }

    public static void w(String tag, String message, Object... args)
    {
        if (dolog(LogLevel.WARNING))
        {
            // Warning and lower levels get the position suffix only when the debug profile is on
            // and the caller's tag is in the boosted set.
            message = prepareLogMessage(tag, message, AGEphoneProfile.isDebug() && checkForBoostedLogTag(tag));
            Timber.tag(logPrefix);
            Timber.w(message, args);
        }
    }

    public static void wTagged(String tag, String tags, String message, Object... args)
    {
        w(tag, appendTagsToMessage(tags, message), args);
    }

    public static void i(String tag, String message, Object... args)
    {
        if (dolog(LogLevel.INFO))
        {
            message = prepareLogMessage(tag, message, AGEphoneProfile.isDebug() && checkForBoostedLogTag(tag));
            Timber.tag(logPrefix);
            Timber.i(message, args);
        }
    }

    public static void iTagged(String tag, String tags, String message, Object... args)
    {
        i(tag, appendTagsToMessage(tags, message), args);
    }

    public static void d(String tag, String message, Object... args)
    {
        if (dolog(LogLevel.DEBUG))
        {
            message = prepareLogMessage(tag, message, AGEphoneProfile.isDebug() && checkForBoostedLogTag(tag));
            Timber.tag(logPrefix);
            Timber.d(message, args);
        }
    }

    public static void dTagged(String tag, String tags, String message, Object... args)
    {
        d(tag, appendTagsToMessage(tags, message), args);
    }

    public static void v(String tag, String message, Object... args)
    {
        if (dolog(LogLevel.VERBOSE))
        {
            message = prepareLogMessage(tag, message, AGEphoneProfile.isDebug() && checkForBoostedLogTag(tag));
            Timber.tag(logPrefix);
            Timber.v(message, args);
        }
    }

    public static void vTagged(String tag, String tags, String message, Object... args)
    {
        v(tag, appendTagsToMessage(tags, message), args);
    }

    private static String appendTagsToMessage(final String tag, final String message)
    {
        return "[" + tag + "] " + message;
    }

    /**
     * The parameter shadows the static logLevel, but the configured threshold is still applied
     * inside each level method. DISABLED, MUTEX and CRITICAL_ERROR all fall through to e, so they
     * are filtered as errors.
     */
    public static void println(final LogLevel logLevel, final String tag, final String message, Object... args)
    {
        switch(logLevel)
        {
            case VERBOSE:
                v(tag, message, args);
                break;

            case DEBUG:
                d(tag, message, args);
                break;

            case INFO:
                i(tag, message, args);
                break;

            case WARNING:
                w(tag, message, args);
                break;

            case ERROR:
            case CRITICAL_ERROR:
            default:
                e(tag, message, args);
                break;
        }
    }

    /**
     * With a configured level of WARNING (2), ERROR (1) and WARNING pass, while INFO (3) is
     * dropped before any string is built.
     */
    private static boolean dolog(LogLevel level)
    {
        return(level.toInt() <= logLevel.toInt());
    }


    /**
     * Replaces the whole set, and duplicates collapse. Matching is exact on the tag string passed
     * to w, i, d or v.
     */
    public static void setBoostedLogTags(final String[] boostedLogTags)
    {
        ManagedLog.boostedLogTags = new HashSet<>(Arrays.asList(boostedLogTags));
    }
    private static boolean checkForBoostedLogTag(final String logTag)
    {
        return ManagedLog.boostedLogTags.contains(logTag);
    }

    // === debug logging ===
    public static void debugPrint(String tag, String message, Object... args)
    {
        // Outside debug mode nothing is emitted. In debug mode the text goes out at error level,
        // so it passes any configured threshold from ERROR upward and carries the caller position.
        if (AGEphoneProfile.isDebug())
            e(tag, message, args);
    }

    public static void debugPrintTagged(String tag, String tags, String message, Object... args)
    {
        debugPrint(tag, appendTagsToMessage(tags, message), args);
    }

    public static void debugPrintAndStack(String tag, String message)
    {
        // The message becomes the text of a new Throwable, and Log.getStackTraceString renders it
        // together with the full stack from this point.
        debugPrint(tag, Log.getStackTraceString(new Throwable(message)));
    }

    public static void debugPrintTaggedAndStack(String tag, String tags, String message)
    {
        debugPrintAndStack(tag, appendTagsToMessage(tags, message));
    }

    /**
     * Formatting happens here, so the finished text is passed on without args. A call with no
     * fillers binds to the two-argument overload instead, since Java prefers the fixed-arity
     * method.
     */
    public static void debugPrintAndStack(String tag, String messageIncFormatter, Object... messageFillers)
    {
        debugPrintAndStack(tag, String.format(messageIncFormatter, messageFillers));
    }

    public static void debugPrintTaggedAndStack(String tag, String tags, String messageIncFormatter, Object... messageFillers)
    {
        debugPrintTaggedAndStack(tag, tags, String.format(messageIncFormatter, messageFillers));
    }

    /**
     * Skips the first three frames of the thread's stack and writes each remaining frame as " at
     * Class.method (File.java:42)" on its own line. The text is returned, not logged.
     */
    public static String getCurrentStackTraceString()
    {
        final StackTraceElement [] stackTrace = Thread.currentThread().getStackTrace();
        String output = "";

        for (int i=3; i<stackTrace.length; i++)
        {
            final StackTraceElement currentStep = stackTrace[i];

            output += " at ";
            output += currentStep.getClassName() + ".";
            output += currentStep.getMethodName();
            output += " (" + currentStep.getFileName();
            output += ":" + currentStep.getLineNumber();
            output += ")\n";
        }

        return output;
    }

    /**
     * Outside debug mode every input, including null, becomes "(FILTERED)".
     */
    public static String updatePasswordStringForLogOutput(final String inputPassword)
    {
        if(AGEphoneProfile.isDebug())
        {
            return inputPassword;
        }
        else
        {
            return "(FILTERED)";
        }
    }

    public static String combineTags(final String tag1, final String tag2)
    {
        return tag1 + " " + tag2;
    }

    public static String combineTags(final String tag1, final String tag2, final String tag3)
    {
        return tag1 + " " + tag2 + " " + tag3;
    }

    // === extend the active log trees to send logs to more destinations ===

    private static class CrashlyticsTree extends Timber.DebugTree
    {
        /**
         * Forwards only the priority and the already prefixed message; the tag and any throwable
         * are dropped.
         */
        @Override
        protected void log(int priority, String tag, String message, Throwable t)
        {
            CrashlyticsHelper.log(priority, message);
        }
    }

    private static class FileTree extends Timber.DebugTree
    {
        /**
         * The tag received here is the logPrefix set before each call; it is posted with the
         * priority and message, and throwables are not written.
         */
        @Override
        protected void log(int priority, String tag, String message, Throwable t)
        {
            FileLogProvider.postLog(ApplicationBase.getContext(), priority, tag, message);
        }
    }
}
