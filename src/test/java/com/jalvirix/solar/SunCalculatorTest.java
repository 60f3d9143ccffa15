/*
 * Fixes the default zone to Warsaw and checks SunCalculator's formatted sun times and its night
 * test at one place and day.
 */
package com.jalvirix.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class SunCalculatorTest {
    /**
     * Saved at construction and restored after each test, because SunCalculator's results depend
     * on the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void sunTimesAndNightAtAFixedPlaceAndDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        SunCalculator sun = new SunCalculator();
        sun.setLocation(50.08, 19.51);
        Calendar day = Calendar.getInstance();
        day.clear();
        // clear() followed by set() gives local midnight, which must count as night.
        day.set(2026, Calendar.JUNE, 21);

        // 20:55 - 04:32 = 16 hrs 23 min
        assertEquals("Sunrise: 04:32 noon 12:44 sunset: 20:55 (16 hrs 23 min)", sun.formatSunTimes(day.getTime()));
        assertTrue(sun.isNight(day.getTime()));
        // Local noon on the same day must not count as night.
        day.set(Calendar.HOUR_OF_DAY, 12);
        assertFalse(sun.isNight(day.getTime()));
        // A null date formats to an empty string.
        assertEquals("", sun.formatSunTimes(null));
    }
}
