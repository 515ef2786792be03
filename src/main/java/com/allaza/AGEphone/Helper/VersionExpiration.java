/*
 * Decides whether this app version may still be used, applying two separate rules switched on in
 * AGEphoneProfile: a fixed expiration date and a period counted from the first run.
 * hasVersionExpired stores the latest clock time it has seen and the first-run time in a private
 * SharedPreferences file, then ORs the two rules into one result. Each write is committed and then
 * reported to AGEphoneBackupAgent. The other public methods read and write a flag saying whether
 * the user was told about expiration, and the private helpers turn a millisecond span into
 * readable text for the log.
 */
package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.allaza.AGEphone.Activity.AGEphoneProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class VersionExpiration
{
    private static final String LOG_TAG = "VersionExpiration";

    private static final String PREFERENCES_IDENTIFIER_EXPIRATION_PERIOD_INSTALLATION_DATE_AND_TIME = "expirationPeriodInstallationDateAndTime";
    private static final String PREFERENCES_IDENTIFIER_EXPIRATION_DATE_LAST_DATE_AND_TIME = "expirationDateLastDateAndTime";
    private static final String PREFERENCES_IDENTIFIER_EXPIRATION_DATE_HAS_USER_BEEN_INFORMED = "expirationDateHasUserBeenInformed";
    private static final String PREFERENCES_IDENTIFIER_EXPIRATION_DATE_START_COUNT = "expirationDateStartCount";
    /**
     * Name of the preferences file that every method here opens; it is public so other code can
     * open the same file.
     */
    public static final String SHARED_PREFERENCES_IDENTIFIER = "VersionExpiration";

    /***
     * Check if the version expired
     * @return true if the version has expired, otherwise false
     */
    public static boolean hasVersionExpired(Context context)
    {
        // The flag starts false and is only ever ORed with each rule's result, so either rule
        // alone can mark the version expired, and with neither rule enabled the result is false.
        boolean hasVersionExpired = false;

        // Check if an expiration date has been configured in AGEphoneProfile (AGEphoneProfile.java)
        if(AGEphoneProfile.useExpirationDate())
        {
            Calendar expirationDate = AGEphoneProfile.expirationDate();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            ManagedLog.i(LOG_TAG, "Expiration date: %s", dateFormat.format(expirationDate.getTime()));

            Calendar currentDate = new GregorianCalendar();
            ManagedLog.d(LOG_TAG, "Current date: %s", dateFormat.format(currentDate.getTime()));

            long currentDateTime = currentDate.getTimeInMillis();

            // Check if the saved last date and time is newer than the time of the system and update the preferences if not
            SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, 0);
            // On first use this defaults to 0, so any real current time is greater and gets stored
            // below.
            long lastSavedDateAndTime = settings.getLong(PREFERENCES_IDENTIFIER_EXPIRATION_DATE_LAST_DATE_AND_TIME, 0);
            // The count is read as an int but held in a long for the increment, then cast back to
            // int when it is put into the editor.
            long expirationDateStartCount = settings.getInt(PREFERENCES_IDENTIFIER_EXPIRATION_DATE_START_COUNT, 0);

            SharedPreferences.Editor preferencesEditor = settings.edit();
            preferencesEditor.putInt(PREFERENCES_IDENTIFIER_EXPIRATION_DATE_START_COUNT, (int) ++expirationDateStartCount);

            // The saved time only ever moves forward. If the device clock is set back, say the
            // saved time is T and the clock shows T minus 9 days, this branch is skipped and the
            // comparison below still uses T, so turning the clock back cannot undo expiration.
            if(currentDateTime > lastSavedDateAndTime)
            {
                lastSavedDateAndTime = currentDateTime;
                preferencesEditor.putLong(PREFERENCES_IDENTIFIER_EXPIRATION_DATE_LAST_DATE_AND_TIME, lastSavedDateAndTime);
                // commit() writes synchronously, so the new time is stored before the backup is
                // requested.
                preferencesEditor.commit();

                // Trigger the backup
                AGEphoneBackupAgent.onDataChanged();
            }

            // Check for an expired version by comparing the expiration date with the latest known date
            hasVersionExpired |= expirationDate.getTimeInMillis() < lastSavedDateAndTime;
            ManagedLog.i(LOG_TAG, "Version expired: %b", hasVersionExpired);
        }

        //Expiration Period
        if(AGEphoneProfile.useExpirationPeriod())
        {
            //Get the period in milliseconds
            long expirationPeriod = AGEphoneProfile.expirationPeriodInMs();
            ManagedLog.d(LOG_TAG, "Expiration period: %s", convertDurationToString(expirationPeriod));

            //Retrieve settings
            SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, 0);

            //Prepare times
            Calendar currentDate = new GregorianCalendar();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            ManagedLog.d(LOG_TAG, "Current date: %s", dateFormat.format(currentDate.getTime()));
            long currentDateInMs = currentDate.getTimeInMillis();

            //Check if this is the installation
            if(settings.contains(PREFERENCES_IDENTIFIER_EXPIRATION_PERIOD_INSTALLATION_DATE_AND_TIME))
            {
                // The 0 default is never used here, because contains() has confirmed that an
                // earlier call stored the first-run time.
                long installationDateAndTimeInMs = settings.getLong(PREFERENCES_IDENTIFIER_EXPIRATION_PERIOD_INSTALLATION_DATE_AND_TIME, 0);
                long timeSinceInstallationInMs = currentDateInMs - installationDateAndTimeInMs;
                // The remaining time is the period minus the elapsed time. With a 30-day period
                // and 10 days since the first run, 20 days remain. At exactly the period or beyond
                // it, the value is zero or negative and counts as expired.
                long timeTillExpirationInMs = expirationPeriod - timeSinceInstallationInMs;

                if (timeTillExpirationInMs <= 0)
                {
                    ManagedLog.i(LOG_TAG, "Version expired");
                    hasVersionExpired |= true;
                }
                else
                {
                    ManagedLog.i(LOG_TAG, "Remaining time till expiration: %s", convertDurationToString(timeTillExpirationInMs));
                    hasVersionExpired |= false;
                }
            }
            else
            {
                //This is the installation
                //Save the installation date to settings
                SharedPreferences.Editor preferencesEditor = settings.edit();
                // The first call only records the current time as the start of the period, so this
                // rule reports not expired on that call.
                preferencesEditor.putLong(PREFERENCES_IDENTIFIER_EXPIRATION_PERIOD_INSTALLATION_DATE_AND_TIME, currentDateInMs);
                preferencesEditor.commit();

                // Trigger the backup
                AGEphoneBackupAgent.onDataChanged();
            }

        }

        return hasVersionExpired;
    }

    /***
     * Check if user has been informed of version expiration
     * @param context
     * @return true if the user has been informed of version expiration, otherwise false
     */
    public static boolean hasUserBeenInformedOfVersionExpiration(final Context context)
    {
        boolean hasUserBeenInformedOfExpiration = false;

        // Check if an expiration date has been configured in AGEphoneProfile (AGEphoneProfile.java)
        if(AGEphoneProfile.useExpirationDate())
        {
            SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, 0);
            // The flag is only read when an expiration date is configured; otherwise false is
            // returned whatever is stored.
            hasUserBeenInformedOfExpiration = settings.getBoolean(PREFERENCES_IDENTIFIER_EXPIRATION_DATE_HAS_USER_BEEN_INFORMED, false);
        }
        return hasUserBeenInformedOfExpiration;
    }

    /***
     * Update whether the user has been informed of version expiration
     * @param context
     * @param hasUserBeenInformedOfVersionExpiration
     */
    public static void updateWhetherUserBeenInformedOfVersionExpiration(final Context context, final boolean hasUserBeenInformedOfVersionExpiration)
    {
        // The flag is written regardless of configuration, but
        // hasUserBeenInformedOfVersionExpiration only reports it while an expiration date is in
        // use.
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, 0);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putBoolean(PREFERENCES_IDENTIFIER_EXPIRATION_DATE_HAS_USER_BEEN_INFORMED, hasUserBeenInformedOfVersionExpiration);
        preferencesEditor.commit();

        // Trigger the backup
        AGEphoneBackupAgent.onDataChanged();
    }

    /**
     * Splits a millisecond span into days, hours, minutes and seconds and drops leftover
     * milliseconds. Example: 90061000 ms is 90061 s. 90061 % 60 leaves 1 second and 1501 minutes,
     * 1501 % 60 leaves 1 minute and 25 hours, and 25 % 24 leaves 1 hour and 1 day, giving "1 day,
     * 1 hour, 1 minute, 1 second".
     */
    private static String convertDurationToString(long durationInMs)
    {
        String durationInDaysHoursMinutesSeconds = "";

        long secondsRemaining = durationInMs / 1000;

        int seconds = (int)(secondsRemaining % 60);
        // Subtracting the remainder before dividing makes the division exact, so each step carries
        // only whole units into the next.
        secondsRemaining -= seconds;
        secondsRemaining /= 60;

        int minutes = (int)(secondsRemaining % 60);
        secondsRemaining -= minutes;
        secondsRemaining /= 60;

        int hours =  (int)(secondsRemaining % 24);
        secondsRemaining -= hours;
        secondsRemaining /= 24;

        int days = (int)(secondsRemaining);

        String daysString = formatIndividualDurationPart(days, "day", "days");
        String hoursString = formatIndividualDurationPart(hours, "hour", "hours");
        String minutesString = formatIndividualDurationPart(minutes, "minute", "minutes");
        String secondsString = formatIndividualDurationPart(seconds, "second", "seconds");

        durationInDaysHoursMinutesSeconds += daysString;
        // A separator is added only when text already precedes and the next part is non-empty, so
        // zero parts vanish without stray commas. For example, 2 days, 0 hours and 5 minutes give
        // "2 days, 5 minutes", and a span under one second gives an empty string.
        if((durationInDaysHoursMinutesSeconds.length() > 0) && (hoursString.length() > 0))
        {
            durationInDaysHoursMinutesSeconds += ", ";
        }
        durationInDaysHoursMinutesSeconds += hoursString;

        if((durationInDaysHoursMinutesSeconds.length() > 0) && (minutesString.length() > 0))
        {
            durationInDaysHoursMinutesSeconds += ", ";
        }
        durationInDaysHoursMinutesSeconds += minutesString;

        if((durationInDaysHoursMinutesSeconds.length() > 0) && (secondsString.length() > 0))
        {
            durationInDaysHoursMinutesSeconds += ", ";
        }
        durationInDaysHoursMinutesSeconds += secondsString;

        return durationInDaysHoursMinutesSeconds;
    }

    /**
     * Returns an empty string for 0, the singular word for exactly 1, and the plural word for
     * every other value; for example, 3 with "day"/"days" gives "3 days".
     */
    private static String formatIndividualDurationPart(int input, String singular, String plural)
    {
        String formatted = "";

        if(input != 0)
        {
            if(input == 1)
            {
                formatted = String.valueOf(input) + " " + singular;
            }
            else
            {
                formatted = String.valueOf(input) + " " + plural;
            }
        }

        return formatted;
    }
}
