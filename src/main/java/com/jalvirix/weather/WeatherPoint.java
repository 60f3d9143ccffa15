/*
 * Holds one forecast step, merging the instant readings with the hourly and six-hour period values
 * that end at the same time, and converts temperatures and speeds between units.
 */
package com.jalvirix.weather;

import java.util.Date;

public  class WeatherPoint {
    public Date toTime;
    /**
     * End time of the preceding point in the list, or null for the first point.
     */
    public Date previousToTime;
    public Date fromTime;
    public float toDayOffset, fromDayOffset;
    public String symbolId;
    public int symbolNumber;
    public String symbolId6h;
    public int symbolNumber6h;
    public float precipitation;
    public float temperature, windDirection, windSpeed, cloudiness, lowClouds, mediumClouds, highClouds, fog, humidity,precipitation6h;

    // apparent temperature from humidity and wind speed
    public float apparentTemperature() {
        float v = this.windSpeed;
        float t = this.temperature;
        // Vapour pressure from relative humidity and temperature. At 20 degrees and 50 % it is
        // about 11.66, so calm air gives 20 + 3.85 - 4 = 19.85, and a 5 m/s wind lowers that by
        // 3.5 to 16.35.
        double vapor_pressure = this.humidity / 100f * 6.105f * Math.exp((17.27 * t) / (237.7 + t));
        return t + (float) vapor_pressure * 0.33f - v * 0.7f - 4f;
    }

    public float convertTemperature(float t, TemperatureUnit unit) {
        if (unit == TemperatureUnit.Fahrenheit) {
            return 1.8f * t + 32f;
        } else
            return t;
    }

    public float convertSpeed(float v, SpeedUnit unit) {
        float multiplier;
        // The multipliers convert from metres per second: 10 m/s becomes 36 km/h. ms and null
        // return the input unchanged.
        if (unit == SpeedUnit.kmh) {
            multiplier = 3.6f;
        } else if (unit == SpeedUnit.mph) {
            multiplier = 2.236936f;
        }
        else if(unit== SpeedUnit.fts){
            multiplier = 3.280840f;
        }
        else if(unit== SpeedUnit.knot){
            multiplier = 1.943844f;
        }
        else
        {
            return v;
        }

        return multiplier * v;

    }

    public enum TemperatureUnit {
        Celsius,
        Fahrenheit
    }

    public enum SpeedUnit {
        ms,
        kmh,
        mph,
        fts,
        knot
    }
}
