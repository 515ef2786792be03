/*
 * Defines the enumerated option types used by the general settings and the conversions that read
 * them back from stored values. Most enums carry a fixed int code: toInt returns it, fromInt finds
 * the constant by scanning values(), and safeValueOf parses a constant name. Both readers log a
 * warning and fall back to the enum's DEFAULT_VALUE instead of failing, so they never return null.
 * AgephoneCrmPasswordValidity also converts timestamps to and from a UTC text form and decides
 * whether a stored time is older than its span. CallHistoryMode asks the profile and the current
 * contact source whether a mode can be used.
 */
package com.allaza.AGEphone.Activity.SipSettings;

import android.text.TextUtils;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SipGeneralSettings
{
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "SipGeneralSettings";

    /**
     * The explicit int codes, not the ordinals, are what toInt hands out and fromInt accepts.
     * Changing a code reinterprets any value previously obtained from toInt.
     */
    public enum CallHandlingOnLegacyCallRinging
    {
        NONE(0),
        HOLD_VOIP_CALL(1),
        HANGUP_VOIP_CALL(2),
        HANGUP_LEGACY_CALL(3);

        private static final String LOG_TAG = "CallHandlingOnLegacyCallRinging"; //$NON-NLS-1$
        public static final CallHandlingOnLegacyCallRinging DEFAULT_VALUE = CallHandlingOnLegacyCallRinging.HANGUP_LEGACY_CALL;
        private final int intValue;

        private CallHandlingOnLegacyCallRinging(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            // Delegates to the static overload so both forms return the same code.
            return CallHandlingOnLegacyCallRinging.toInt(this);
        }

        public static int toInt(CallHandlingOnLegacyCallRinging data)
        {
            // A null argument throws NullPointerException here, because the field is dereferenced
            // directly.
            return data.intValue;
        }

        /**
         * Scans the constants in declaration order and returns the one whose code matches. For
         * example, 1 gives HOLD_VOIP_CALL, while 7 or -1 matches nothing and yields
         * HANGUP_LEGACY_CALL.
         */
        public static CallHandlingOnLegacyCallRinging fromInt(int intValue)
        {
            for (CallHandlingOnLegacyCallRinging dataContainer : CallHandlingOnLegacyCallRinging.values())
            {
                if (intValue == dataContainer.intValue)
                    return dataContainer;
            }

            // Reached only when no constant carries the code. The fallback is logged, never
            // thrown, so callers always receive a constant.
            CallHandlingOnLegacyCallRinging call = CallHandlingOnLegacyCallRinging.DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG,
                         "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + call);

            return call;
        }

        /**
         * Matches the exact, case-sensitive constant name. "hold_voip_call", an empty string and
         * null all make valueOf throw IllegalArgumentException or NullPointerException, which the
         * broad catch turns into the default plus a warning.
         */
        public static CallHandlingOnLegacyCallRinging safeValueOf(String data)
        {
            CallHandlingOnLegacyCallRinging returnValue = CallHandlingOnLegacyCallRinging.DEFAULT_VALUE;
            try
            {
                returnValue = CallHandlingOnLegacyCallRinging.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + CallHandlingOnLegacyCallRinging.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }
    }

    /**
     * Has no NONE constant, and its codes start at 0. An unknown code such as 2 falls back to
     * HANGUP_VOIP_CALL.
     */
    public enum CallHandlingOnLegacyCallConnected
    {
        HOLD_VOIP_CALL(0),
        HANGUP_VOIP_CALL(1);

        private static final String LOG_TAG = "CallHandlingOnLegacyCallConnected"; //$NON-NLS-1$
        public static final CallHandlingOnLegacyCallConnected DEFAULT_VALUE = CallHandlingOnLegacyCallConnected.HANGUP_VOIP_CALL;
        private final int intValue;

        private CallHandlingOnLegacyCallConnected(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return CallHandlingOnLegacyCallConnected.toInt(this);
        }

        public static int toInt(CallHandlingOnLegacyCallConnected data)
        {
            return data.intValue;
        }

        public static CallHandlingOnLegacyCallConnected fromInt(int intValue)
        {
            for (CallHandlingOnLegacyCallConnected dataContainer : CallHandlingOnLegacyCallConnected.values())
            {
                if (intValue == dataContainer.intValue)
                    return dataContainer;
            }

            CallHandlingOnLegacyCallConnected call = CallHandlingOnLegacyCallConnected.DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG,
                         "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + call);

            return call;
        }

        /**
         * As in the enum above, any exception from valueOf, including the one for null, leads to
         * DEFAULT_VALUE.
         */
        public static CallHandlingOnLegacyCallConnected safeValueOf(String data)
        {
            CallHandlingOnLegacyCallConnected returnValue = CallHandlingOnLegacyCallConnected.DEFAULT_VALUE;
            try
            {
                returnValue = CallHandlingOnLegacyCallConnected.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + CallHandlingOnLegacyCallConnected.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }
    }

    /**
     * Codes 0 to 2 rank the locks from none to both. The default, NOTHING, is also what fromInt
     * and safeValueOf return for unknown input.
     */
    public enum PowerManagementType
    {
        NOTHING(0), WAKELOCK(1), WIFILOCK_AND_WAKELOCK(2);

        private static final String LOG_TAG = "PowerManagementType"; //$NON-NLS-1$
        public static final PowerManagementType DEFAULT_VALUE = PowerManagementType.NOTHING;
        private final int intValue;

        private PowerManagementType(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return PowerManagementType.toInt(this);
        }

        public static int toInt(PowerManagementType data)
        {
            return data.intValue;
        }

        public static PowerManagementType fromInt(int intValue)
        {
            for (PowerManagementType dataContainer : PowerManagementType.values())
            {
                if (intValue == dataContainer.intValue)
                    return dataContainer;
            }

            PowerManagementType call = PowerManagementType.DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG,
                         "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + call);

            return call;
        }

        public static PowerManagementType safeValueOf(String data)
        {
            PowerManagementType returnValue = PowerManagementType.DEFAULT_VALUE;
            try
            {
                returnValue = PowerManagementType.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + PowerManagementType.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }

        /**
         * Maps two lock flags to a type: (true, true) gives WIFILOCK_AND_WAKELOCK, (true, false)
         * gives WAKELOCK and (false, false) gives NOTHING. A wifi lock without a wake lock has no
         * constant, so it is reported as an error and still returns NOTHING, which drops the wifi
         * lock request.
         */
        public static PowerManagementType fromLockUsage(boolean wakeLock, boolean wifiLock)
        {
            if (wakeLock)
            {
                if (wifiLock)
                {
                    return PowerManagementType.WIFILOCK_AND_WAKELOCK;
                }
                else
                {
                    return PowerManagementType.WAKELOCK;
                }
            }
            else if (wifiLock)
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR,
                                         LOG_TAG,
                                         "Invalid combination for wakelock and wifilock");
                return PowerManagementType.NOTHING;
            }
            else
            {
                return PowerManagementType.NOTHING;
            }
        }
    }

    /**
     * Two codes, 0 and 1; unknown codes and names resolve to OS_WAKELOCK.
     */
    public enum WakelockTypeForCriticalOperations
    {
        OS_WAKELOCK(0), ALARM_MANAGER(1);

        private static final String LOG_TAG = "WakelockTypeForCriticalOperations"; //$NON-NLS-1$
        public static final WakelockTypeForCriticalOperations DEFAULT_VALUE = WakelockTypeForCriticalOperations.OS_WAKELOCK;
        private final int intValue;

        private WakelockTypeForCriticalOperations(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return WakelockTypeForCriticalOperations.toInt(this);
        }

        public static int toInt(WakelockTypeForCriticalOperations data)
        {
            return data.intValue;
        }

        public static WakelockTypeForCriticalOperations fromInt(int intValue)
        {
            for (WakelockTypeForCriticalOperations dataContainer : WakelockTypeForCriticalOperations.values())
            {
                if (intValue == dataContainer.intValue)
                    return dataContainer;
            }

            WakelockTypeForCriticalOperations call = WakelockTypeForCriticalOperations.DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG,
                         "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + call);

            return call;
        }

        public static WakelockTypeForCriticalOperations safeValueOf(String data)
        {
            WakelockTypeForCriticalOperations returnValue = WakelockTypeForCriticalOperations.DEFAULT_VALUE;
            try
            {
                returnValue = WakelockTypeForCriticalOperations.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + WakelockTypeForCriticalOperations.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }
    }

    /**
     * The default, DIALPAD, is code 2 rather than the first constant, so an unknown code or name
     * gives DIALPAD, not NO_TRANSITION.
     */
    public enum TransitionOnCall
    {
        NO_TRANSITION(0), MULTILINE(1), DIALPAD(2);

        private static final String LOG_TAG = "TransitionOnCall"; //$NON-NLS-1$
        public static final TransitionOnCall DEFAULT_VALUE = TransitionOnCall.DIALPAD;
        private final int intValue;

        private TransitionOnCall(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return TransitionOnCall.toInt(this);
        }

        public static int toInt(TransitionOnCall data)
        {
            return data.intValue;
        }

        public static TransitionOnCall fromInt(int intValue)
        {
            for (TransitionOnCall dataContainer : TransitionOnCall.values())
            {
                if (intValue == dataContainer.intValue)
                    return dataContainer;
            }

            TransitionOnCall call = TransitionOnCall.DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG,
                         "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + call);

            return call;
        }

        public static TransitionOnCall safeValueOf(String data)
        {
            TransitionOnCall returnValue = TransitionOnCall.DEFAULT_VALUE;
            try
            {
                returnValue = TransitionOnCall.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + TransitionOnCall.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }
    }

    /**
     * SYSTEM, code 0, is both the first constant and the default, so unknown input resolves to
     * SYSTEM.
     */
    public enum VibrateOnIncomingCall
    {
        SYSTEM(0), ON(1), OFF(2);

        private static final String LOG_TAG = "VibrateOnIncomingCall"; //$NON-NLS-1$
        public static final VibrateOnIncomingCall DEFAULT_VALUE = VibrateOnIncomingCall.SYSTEM;
        private final int intValue;

        private VibrateOnIncomingCall(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return VibrateOnIncomingCall.toInt(this);
        }

        public static int toInt(VibrateOnIncomingCall data)
        {
            return data.intValue;
        }

        public static VibrateOnIncomingCall fromInt(int intValue)
        {
            for (VibrateOnIncomingCall dataContainer : VibrateOnIncomingCall.values())
            {
                if (intValue == dataContainer.intValue)
                    return dataContainer;
            }

            VibrateOnIncomingCall call = VibrateOnIncomingCall.DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG,
                         "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + call);

            return call;
        }

        public static VibrateOnIncomingCall safeValueOf(String data)
        {
            VibrateOnIncomingCall returnValue = VibrateOnIncomingCall.DEFAULT_VALUE;
            try
            {
                returnValue = VibrateOnIncomingCall.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + VibrateOnIncomingCall.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }
    }

    /**
     * Has no int codes and is read only by name. It declares no LOG_TAG of its own, so its warning
     * is logged under the enclosing class's tag.
     */
    public enum DisplayOrientation
    {
        PORTRAIT, LANDSCAPE, AUTO;

        public static final DisplayOrientation DEFAULT_VALUE = DisplayOrientation.AUTO;

        public static DisplayOrientation safeValueOf(String data)
        {
            DisplayOrientation returnValue = DEFAULT_VALUE;
            try
            {
                returnValue = DisplayOrientation.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }
    }

    /**
     * Each constant holds a span in hours, with INFINITE marked by -1. It declares no LOG_TAG, so
     * its warnings and the parse error are reported under the enclosing class's tag.
     */
    public enum AgephoneCrmPasswordValidity
    {
        FOR_6_HOURS(6), FOR_12_HOURS(12), FOR_24_HOURS(24), INFINITE(-1);

        private static final String DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.SSSZ"; //$NON-NLS-1$
        public static final AgephoneCrmPasswordValidity DEFAULT_VALUE = AgephoneCrmPasswordValidity.INFINITE;
        /**
         * One formatter is shared by toDate, toString and currentTimeToString. The static block
         * sets it to UTC, so text written and parsed here is in UTC whatever the device zone; the
         * Z pattern then writes the offset as +0000.
         */
        private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING,
                                                                                        Locale.US);
        static
        {
            TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
            SIMPLE_DATE_FORMAT.setTimeZone(timeZoneUTC);
        }

        /**
         * Both fields are set only in the constructor.
         */
        private long validityTimeInHours;
        private long validityTimeInMillis;

        private AgephoneCrmPasswordValidity(long validityTimeInHours)
        {
            this.validityTimeInHours = validityTimeInHours;
            // Derived once per constant: FOR_6_HOURS gives 6 * 60 * 60 * 1000 = 21,600,000 ms and
            // FOR_24_HOURS gives 86,400,000 ms. INFINITE's -1 becomes -3,600,000, which is why
            // hasValidityTimedOut handles INFINITE separately instead of using this value.
            this.validityTimeInMillis = this.validityTimeInHours * 60 * 60 * 1000;
        }

        public long getValidityTimeInHours()
        {
            return validityTimeInHours;
        }

        public long getValidityTimeInMillis()
        {
            return this.validityTimeInMillis;
        }

        /**
         * Null or empty input and unparseable text all yield the epoch, Date(0), rather than null;
         * unparseable text is also reported as a BUG. Because the epoch is far in the past,
         * hasValidityTimedOut then reports a timeout for every finite span.
         */
        public static Date toDate(final String dateAsString)
        {
            if (TextUtils.isEmpty(dateAsString))
            {
                return new Date(0);
            }

            Date returnValue;

            try
            {
                returnValue = SIMPLE_DATE_FORMAT.parse(dateAsString);
            }
            catch (ParseException e)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG,
                                             LOG_TAG,
                                             e);
                returnValue = new Date(0);
            }

            return returnValue;
        }

        public static String toString(Date date)
        {
            String returnValue = SIMPLE_DATE_FORMAT.format(date);

            return returnValue;
        }

        public static String currentTimeToString()
        {
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the boxed
            // current time is formatted like a Date.
            String returnValue = SIMPLE_DATE_FORMAT.format(Long.valueOf(System.currentTimeMillis()));

            return returnValue;
        }

        public static AgephoneCrmPasswordValidity safeValueOf(String data)
        {
            AgephoneCrmPasswordValidity returnValue = AgephoneCrmPasswordValidity.DEFAULT_VALUE;
            try
            {
                returnValue = AgephoneCrmPasswordValidity.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + AgephoneCrmPasswordValidity.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }

        /**
         * Matches on hours: 12 gives FOR_12_HOURS and -1 gives INFINITE. Any other count, such as
         * 8, logs a warning and returns INFINITE.
         */
        public static AgephoneCrmPasswordValidity fromTimeInHours(long validityTimeInHours)
        {
            for (AgephoneCrmPasswordValidity dataContainer : AgephoneCrmPasswordValidity.values())
            {
                if (validityTimeInHours == dataContainer.validityTimeInHours)
                    return dataContainer;
            }

            final AgephoneCrmPasswordValidity call = AgephoneCrmPasswordValidity.DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG,
                         "fromTimeInHours() \"" + validityTimeInHours + "\" is not a valid value. Using default value instead: " + call);

            return call;
        }

        /**
         * Takes a time string in the same format as toString and currentTimeToString.
         */
        public boolean hasValidityTimedOut(final String lastTime)
        {
            boolean returnValue;

            switch (this)
            {
                case INFINITE:
                {
                    // INFINITE never times out, whatever the stored time.
                    returnValue = false;
                }
                break;

                default:
                {
                    // The stored text goes through toDate, so a missing or malformed time counts
                    // as the epoch.
                    final Date lastTimeAsDate = AgephoneCrmPasswordValidity.toDate(lastTime);
                    final long difference = System.currentTimeMillis() - lastTimeAsDate.getTime();

                    // Strictly greater: with FOR_6_HOURS, a time exactly 21,600,000 ms ago has not
                    // timed out, and one ms later it has. A stored time in the future gives a
                    // negative difference and never times out.
                    returnValue = (difference > this.getValidityTimeInMillis());
                }
                break;

            }

            return returnValue;
        }
    }

    /**
     * The constructor flag says whether history entries may be deleted, and only NONE reports
     * false. Because PLUS_PHONE_BOOK_CLOUD has its own body, its getClass() is an anonymous
     * subclass, so code must compare the constants rather than their classes.
     */
    public enum CallHistoryMode
    {
        OWN(true),
        @Deprecated
        BOTH(true),
        AGEPHONE_CRM(true),
        /**
         * Overrides the general check, so this mode is available only when the profile enables the
         * cloud contact source.
         */
        PLUS_PHONE_BOOK_CLOUD(true) {
            @Override
            public boolean isAvailableInGeneral()
            {
                return AGEphoneProfile.usePlusPhoneBookCloudContactSource();
            }
        },
        NONE(false);

        private static final String LOG_TAG = "CallHistoryMode"; //$NON-NLS-1$
        public static final CallHistoryMode DEFAULT_VALUE = CallHistoryMode.OWN;
        private final boolean supportsEntryDeletion;

        public boolean supportsEntryDeletion()
        {
            return this.supportsEntryDeletion;
        }

        private CallHistoryMode(boolean supportsEntryDeletion)
        {
            this.supportsEntryDeletion = supportsEntryDeletion;
        }

        public static CallHistoryMode safeValueOf(String data)
        {
            CallHistoryMode returnValue = CallHistoryMode.DEFAULT_VALUE;
            try
            {
                returnValue = CallHistoryMode.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + CallHistoryMode.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }

        /**
         * Checks the general gate first and returns false without consulting the contact source.
         * Only then does it ask the current contact source, so both must agree for the mode to be
         * usable.
         */
        public boolean isCurrentlyAvailable()
        {
            if (!this.isAvailableInGeneral())
            {
                return false;
            }

            return ContactAccessor.getCurrentContactSource().isCallHistoryModeAvailable(this);
        }

        /**
         * Returns true for every constant except PLUS_PHONE_BOOK_CLOUD, which overrides it.
         */
        public boolean isAvailableInGeneral()
        {
            return true;
        }
    }

    /**
     * Read only by name, with no int codes. Renaming a constant makes previously stored names fall
     * back to SYSTEM with a warning.
     */
    public enum KeypadSounds
    {
        SYSTEM, ON, OFF;

        private static final String LOG_TAG = "KeypadSounds"; //$NON-NLS-1$
        public static final KeypadSounds DEFAULT_VALUE = KeypadSounds.SYSTEM;

        public static KeypadSounds safeValueOf(String data)
        {
            KeypadSounds returnValue = KeypadSounds.DEFAULT_VALUE;
            try
            {
                returnValue = KeypadSounds.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + KeypadSounds.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }
    }

    /**
     * Like KeypadSounds, it is read by name alone, and unknown or null names give SYSTEM.
     */
    public enum KeypadVibration
    {
        SYSTEM, ON, OFF;

        private static final String LOG_TAG = "KeypadVibration"; //$NON-NLS-1$
        public static final KeypadVibration DEFAULT_VALUE = KeypadVibration.SYSTEM;

        public static KeypadVibration safeValueOf(String data)
        {
            KeypadVibration returnValue = KeypadVibration.DEFAULT_VALUE;
            try
            {
                returnValue = KeypadVibration.valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG,
                             "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + KeypadVibration.DEFAULT_VALUE); //$NON-NLS-1$
            }

            return returnValue;
        }
    }
}
