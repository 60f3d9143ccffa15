/*
 * Shifts a Date by whole calendar days in the default time zone, so across a daylight-saving
 * change the result keeps the clock time while being 23 or 25 hours away.
 */
package com.jalvirix.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * The same clock time the given number of calendar days later, or earlier for a negative
     * number.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
