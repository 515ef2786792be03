/*
 * Formats dates and durations with patterns loaded from string resources. Each SimpleDateFormat is
 * created lazily on first use and cached in a static field.
 */
package com.allaza.AGEphone.Helper;

import com.allaza.agephonelibrary.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateAndTimeUtils
{

    private static SimpleDateFormat formatForDateAndTime;
    private static SimpleDateFormat formatForDuration;
    private static SimpleDateFormat formatForDurationWithoutHours;

    private static final long ONE_HOUR_IN_MS = 60 * 60 * 1000;

    public static String formatDateAndTime(Date date)
    {
        if (formatForDateAndTime == null)
        {
            // Locale.US keeps names and digits independent of the device locale.
            formatForDateAndTime = new SimpleDateFormat(StringFormatter.getString(R.string.date_time_format_string), Locale.US);
        }
        
        return formatForDateAndTime.format(date);
    }

    public static String formatDuration(Long durationInMs)
    {
        return formatDuration(durationInMs, false);
    }

    public static String formatDuration(Long durationInMs, boolean skipHoursIfNoHoursAreUsed)
    {
        if (formatForDuration == null)
        {
            formatForDuration = new SimpleDateFormat(StringFormatter.getString(R.string.time_format_string), Locale.US);
            // GMT keeps the local offset out of the result, so a millisecond count formats as
            // elapsed time rather than wall-clock time.
            formatForDuration.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        if (formatForDurationWithoutHours == null)
        {
            formatForDurationWithoutHours = new SimpleDateFormat(StringFormatter.getString(R.string.time_without_hours_format_string), Locale.US);
            formatForDurationWithoutHours.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        
        // Null and negative durations both format as zero.
        if (durationInMs == null)
        {
            durationInMs = (long) 0;
        }

        if (durationInMs < 0)
        {
            durationInMs = (long) 0;
        }
        
        // The hour part may be omitted only below one hour. Otherwise hours are computed by
        // division, so a day or more still shows total hours; e.g. 90,000,000 ms gives 25, and
        // 3,725,000 ms gives 1.
        if (skipHoursIfNoHoursAreUsed && (durationInMs < ONE_HOUR_IN_MS))
        {
            return formatForDurationWithoutHours.format(durationInMs);
        }
        else
        {
            long hours = durationInMs / ONE_HOUR_IN_MS;
            
            return hours + ":" + formatForDurationWithoutHours.format(durationInMs);
        }
    }
}
