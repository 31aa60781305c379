/*
 * Formats the current instant as a second-precision UTC timestamp.
 */
package com.fennevio.app.lmsalibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * The current time in UTC as ISO 8601, e.g. "2024-05-01T08:30:00Z".
     */
    public static String getCurrentTimeIso9601() {
        // The quoted Z is literal text, correct only because the next line sets UTC; each call
        // builds its own formatter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
