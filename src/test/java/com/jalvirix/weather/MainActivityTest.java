/*
 * Runs MainActivity against the local servers with UTC as the default zone. It checks the forecast
 * text after a connection in Fahrenheit and km/h, and the notice shown after the connection is
 * lost.
 */
package com.jalvirix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import com.jalvirix.settings.LocationSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startStandIns() throws Exception {
        // UTC fixes the printed clock times and day names taken from the sample forecast.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Launcher.startStandIns();
    }

    @After
    public void stopStandIns() {
        Launcher.stopStandIns();
        TimeZone.setDefault(zone);
    }

    @Test
    public void connectivityBringsTheForecastAndItsLossSaysSo() throws Exception {
        Launcher.setDeviceLocation(49.2319, 19.9817);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup but before the broadcast, because onConnected reads the units afresh
        // each time.
        LocationSettings.putStringPref(activity, "temperatureUnit", "Fahrenheit");
        LocationSettings.putStringPref(activity, "speedUnit", "kmh");

        String screen = Launcher.broadcastConnectivity(activity, true);
        // The 1987 m is the elevation the server gives for 49.23, 19.98, as ElevationServiceTest
        // also expects.
        assertTrue(screen, screen.startsWith("49.23, 19.98, 1987 m\nSunrise: "));
        // the sample's first hour: -2.1 °C, 2.0 m/s
        assertTrue(screen, screen.contains("07:00 PartlyCloud 28.2°F"));
        // 2.0 m/s × 3.6 = 7.2 km/h. The line above follows from -2.1 × 9/5 + 32 = 28.22, printed
        // as 28.2.
        assertTrue(screen, screen.contains("wind 7.2 km/h 200°"));
        assertTrue(screen, screen.contains("Thu 12:00 Sun 0.0 mm"));

        assertEquals("No connection.", Launcher.broadcastConnectivity(activity, false));
    }
}
