/*
 * Uses the suncalc library to say whether an instant is night and to build a one-line sunrise,
 * noon and sunset summary for a stored location. setLocation rebinds the two shared parameter
 * builders. The other methods set only the date on those builders before executing, so their
 * results follow the last location set.
 */
package com.jalvirix.solar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.shredzone.commons.suncalc.SunPosition;
import org.shredzone.commons.suncalc.SunTimes;

import com.jalvirix.util.DateUtils;

public class SunCalculator {

    protected SunPosition.Parameters position = SunPosition.compute();
    protected SunTimes.Parameters sunTimes = SunTimes.compute();

    double latitude, longitude;

    public void setLocation(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        position = position.at(latitude, longitude);
        sunTimes = sunTimes.at(this.latitude, this.longitude);
    }

    /**
     * An altitude of exactly -6 degrees is not below the limit, so it counts as day.
     */
    public boolean isNight(Date time) {
        SunPosition.Parameters parameters = this.position.on(time);
        SunPosition sunPosition = parameters.execute();
        // sun below the civil twilight limit
        return (sunPosition.getAltitude() < -6);
    }

    public String formatSunTimes(Date time) {
        if(time == null) return "";
        // Sun times print in the device's default time zone. The day length is a millisecond count
        // formatted as a date in GMT, so it reads as a duration: 34,200,000 ms prints as "09 hrs
        // 30 min".
        DateFormat hrsMinutes = new SimpleDateFormat("HH:mm");
        DateFormat hrs = new SimpleDateFormat("HH 'hrs' mm 'min'");
        hrs.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date yesterday = DateUtils.addDays(time, -1);
        SunTimes sunTimesYesterday = this.sunTimes.on(yesterday).execute();
        SunTimes sunTimesToday = this.sunTimes.on(time).execute();
        // getRise or getSet is null on days when the sun does not rise or set. The exception this
        // causes is caught and gives an empty string.
        try {

            Long dayLengthYesterday = sunTimesYesterday.getSet().getTime() - sunTimesYesterday.getRise().getTime();
            Long dayLengthToday = sunTimesToday.getSet().getTime() - sunTimesToday.getRise().getTime();
            Long diff = dayLengthToday - dayLengthYesterday;
            return "Sunrise: " + hrsMinutes.format(sunTimesToday.getRise().getTime())
                    + " noon "+hrsMinutes.format(sunTimesToday.getNoon(). getTime())
                    + " sunset: " + hrsMinutes.format(sunTimesToday.getSet().getTime())
                    + " (" + hrs.format(new Date(dayLengthToday)) + ")";

        } catch (Exception ex) {
            return "";
        }
    }
}
