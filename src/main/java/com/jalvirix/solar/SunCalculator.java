package com.jalvirix.solar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.a.a.a.a_2;
import org.a.a.a.b_2;

import com.jalvirix.util.DateUtils;

public class SunCalculator {

    protected a_2.a position = a_2.a();
    protected b_2.a sunTimes = b_2.a();

    double latitude, longitude;

    /**
     * The objects returned by these calls replace the fields, and isNight and formatSunTimes read
     * only the fields.
     */
    public void setLocation(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        position = position.a(latitude, longitude);
        sunTimes = sunTimes.a(this.latitude, this.longitude);
    }

    public boolean isNight(Date time) {
        a_2.a sunPosition = this.position.a(time);
        a_2 b = sunPosition.b();
        // sun below the civil twilight limit
        return (b.b() < -6);
    }

    /**
     * Returns an empty string for a null time or when any step throws.
     */
    public String formatSunTimes(Date time) {
        if(time == null) return "";
        // hrsMinutes keeps the default time zone, so the clock times show in device local time.
        DateFormat hrsMinutes = new SimpleDateFormat("HH:mm");
        DateFormat hrs = new SimpleDateFormat("HH 'hrs' mm 'min'");
        DateFormat minutes = new SimpleDateFormat("mm 'min'");
        // GMT makes a millisecond duration print as plain hours and minutes. For example,
        // 45,000,000 ms prints as "12 hrs 30 min". A span of 24 hours or more would wrap.
        hrs.setTimeZone(TimeZone.getTimeZone("GMT"));
        minutes.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date yesterday = DateUtils.addDays(time, -1);
        b_2 sunPoint = this.sunTimes.a(yesterday).b();
        b_2 sunPointTomorrow = this.sunTimes.a(time).b();
        try {

            Long dayLengthYesterday = sunPoint.c().getTime() - sunPoint.b().getTime();
            Long dayLengthToday = sunPointTomorrow.c().getTime() - sunPointTomorrow.b().getTime();
            Long diff = dayLengthToday - dayLengthYesterday;
            String sunLeaves = "Sunrise: " + hrsMinutes.format(sunPointTomorrow.b().getTime())
                    + " noon "+hrsMinutes.format(sunPointTomorrow.d(). getTime())
                    + " sunset: " + hrsMinutes.format(sunPointTomorrow.c().getTime())
                    + " (" + hrs.format(new Date(dayLengthToday)) + ")";
            return sunLeaves;

        } catch (Exception ex) {
            return "";
        }
    }
}
