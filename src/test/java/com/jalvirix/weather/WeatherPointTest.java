/*
 * Checks WeatherPoint's apparent temperature for one set of values, and its conversions from
 * Celsius and from metres per second.
 */
package com.jalvirix.weather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeatherPointTest {
    @Test
    public void apparentTemperatureAndUnits() {
        WeatherPoint point = new WeatherPoint();
        point.temperature = 20;
        point.humidity = 50;
        point.windSpeed = 2;
        // 20 °C, 50% humidity and 2 m/s give 18.45 to within 0.01.
        assertEquals(18.45, point.apparentTemperature(), 0.01);

        // F = C × 9/5 + 32, so 20 °C gives 68.
        assertEquals(68, point.convertTemperature(20, WeatherPoint.TemperatureUnit.Fahrenheit), 0.001);
        assertEquals(20, point.convertTemperature(20, WeatherPoint.TemperatureUnit.Celsius), 0.001);
        assertEquals(10, point.convertSpeed(10, WeatherPoint.SpeedUnit.ms), 0.001);
        // 10 m/s equals 36 km/h (× 3.6), 22.369 mph (÷ 0.44704), 32.808 ft/s (÷ 0.3048) and 19.438
        // knots (× 3600 / 1852).
        assertEquals(36, point.convertSpeed(10, WeatherPoint.SpeedUnit.kmh), 0.001);
        assertEquals(22.369, point.convertSpeed(10, WeatherPoint.SpeedUnit.mph), 0.001);
        assertEquals(32.808, point.convertSpeed(10, WeatherPoint.SpeedUnit.fts), 0.001);
        assertEquals(19.438, point.convertSpeed(10, WeatherPoint.SpeedUnit.knot), 0.001);
    }
}
