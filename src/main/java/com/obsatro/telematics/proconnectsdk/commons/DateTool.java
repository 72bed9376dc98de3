/*
 * Converts timestamps: seconds to milliseconds with 0 read as absent, and optional milliseconds to
 * a readable date string.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import java.util.Date;

public class DateTool
{
    /** Maps seconds to milliseconds, where 0 means no value. */
    public static Long nullSafeMapWorkDaemonSecondsToMilliseconds(final long seconds)
    {
        // Zero is the no-value marker, so a real zero-second time maps to null; any other value,
        // negatives included, is scaled.
        if (seconds == 0)
        {
            return null;
        }
        else
        {
            // Long multiplication, e.g. 90 gives 90000; beyond about 9.2e15 seconds the product
            // overflows.
            return seconds * 1000;
        }
    }

    public static String nullSafeMapToReadableDate(final Long timeInMillis)
    {
        if (timeInMillis == null)
        {
            return "<empty>";
        }
        else
        {
            // Date.toString uses the default time zone in the form EEE MMM dd HH:mm:ss zzz yyyy,
            // e.g. 90000 gives 00:01:30 on 1 January 1970 UTC.
            return new Date(timeInMillis).toString();
        }
    }
}
