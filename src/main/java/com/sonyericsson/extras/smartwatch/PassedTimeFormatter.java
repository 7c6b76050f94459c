package com.sonyericsson.extras.smartwatch;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.TimeZone;

/**
 * Class that formats a published time value to a human readable string relative to the current
 * system time.
 */
public class PassedTimeFormatter {

    /**
     * Returns a string that represents the time passed since the published date in relevant
     * time units (e.g seconds, hours etc). When the published date is not today, the difference
     * is counted in calendar days.
     *
     * @param publishedDate The published date in millis
     * @return string representing passed time
     */
    protected String getFormattedTime(final long publishedDate) {
        long now = System.currentTimeMillis();
        int flags = DateUtils.FORMAT_ABBREV_ALL;

        long displayTime = publishedDate;

        // Whole calendar days are counted, not elapsed time. Published yesterday 23:50 with now
        // 00:10 gives a difference of -1, so displayTime is now minus 24 hours and the result
        // reads one day ago rather than 20 minutes.
        if (!DateUtils.isToday(publishedDate)) {
            // Offset now by the number of local calendar days between the two dates
            TimeZone zone = TimeZone.getDefault();
            displayTime = now
                    + (Time.getJulianDay(publishedDate, zone.getOffset(publishedDate) / 1000)
                    - Time.getJulianDay(now, zone.getOffset(now) / 1000)) * DateUtils.DAY_IN_MILLIS;
        }
        // Spans under a minute are reported in minutes, not seconds.
        return DateUtils
                .getRelativeTimeSpanString(displayTime, now, DateUtils.MINUTE_IN_MILLIS, flags).toString();
    }

}
