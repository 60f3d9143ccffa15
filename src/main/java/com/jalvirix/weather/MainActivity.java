/*
 * Shows a forecast as plain text in one TextView, refreshed whenever the NetworkReceiver reports a
 * connection. onConnected saves the device's last known place, reads the place and units back,
 * then on a worker thread looks up the elevation and has MetProvider fetch and parse the forecast.
 * It then posts the formatted text to the UI thread. onDisconnected replaces the text with a
 * notice, and listener calls arrive only between onCreate and onDestroy.
 */
package com.jalvirix.weather;

import android.app.Activity;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.jalvirix.elevation.ElevationService;
import com.jalvirix.network.NetworkReceiver;
import com.jalvirix.settings.LocationSettings;

public class MainActivity extends Activity implements NetworkReceiver.ConnectivityListener {
    /**
     * Indexed by SpeedUnit.ordinal() in forecastText, so these labels must stay in the order in
     * which the SpeedUnit constants are declared.
     */
    private static final String[] SPEED_LABELS = {"m/s", "km/h", "mph", "ft/s", "kn"};

    private TextView text;
    private MetProvider metProvider;
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        setContentView(text);
        metProvider = new MetProvider();
        // MetProviderTest shows that with this flag fetchXml returns the XML text itself, and
        // without it an empty string.
        metProvider.useRawText = true;
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkReceiver.addListener(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onConnected() {
        // With location off, the saved place is kept. The network provider's fix is preferred, and
        // GPS is asked only when the network provider has none.
        if (LocationSettings.isLocationEnabled(this)) {
            try {
                LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (location != null) {
                    LocationSettings.putFloatPref(this, "latitude", (float) location.getLatitude());
                    LocationSettings.putFloatPref(this, "longitude", (float) location.getLongitude());
                }
            } catch (SecurityException e) {
                // keeps the place saved before
            }
        }
        // Until a place has been saved once, MetProvider's own latitude and longitude serve as the
        // defaults.
        final float latitude = LocationSettings.getFloatPref(this, "latitude", (float) metProvider.latitude);
        final float longitude = LocationSettings.getFloatPref(this, "longitude", (float) metProvider.longitude);
        final String key = LocationSettings.getStringPref(this, "elevationKey", "");
        // valueOf needs the stored text to be exactly a constant's name, such as Fahrenheit or
        // kmh. Any other text throws IllegalArgumentException here.
        final WeatherPoint.TemperatureUnit temperatureUnit = WeatherPoint.TemperatureUnit.valueOf(
                LocationSettings.getStringPref(this, "temperatureUnit", "Celsius"));
        final WeatherPoint.SpeedUnit speedUnit = WeatherPoint.SpeedUnit.valueOf(
                LocationSettings.getStringPref(this, "speedUnit", "ms"));
        // Network calls must stay off the main thread, where Android throws
        // NetworkOnMainThreadException. For that reason every preference is read before the worker
        // starts.
        new Thread(() -> {
            double altitude;
            try {
                altitude = ElevationService.fetchElevation(latitude, longitude, key);
            } catch (Exception e) {
                // Any failure of the elevation lookup passes -10000 on to MetProvider instead of
                // stopping the refresh.
                altitude = -10000;
            }
            metProvider.setLocation(latitude, longitude, altitude);
            String screen;
            try {
                // parseForecast runs only when fetchXml returned text. A null from either call
                // gives the failure message.
                boolean fetched = metProvider.fetchXml() != null && metProvider.parseForecast() != null;
                screen = fetched ? forecastText(temperatureUnit, speedUnit) : "The forecast could not be fetched.";
            } catch (MetProvider.NotModifiedException e) {
                return;
            }
            // Views may be changed only on the UI thread.
            runOnUiThread(() -> text.setText(screen));
        }).start();
    }

    @Override
    public void onDisconnected() {
        text.setText("No connection.");
    }

    /**
     * Builds a header of place and altitude (such as "49.23, 19.98, 1987 m"), then the sun times
     * for now, then one line per recent point and one precipitation line per six-hour point. For
     * example, -2.1 °C prints as 28.2°F and 2.0 m/s as 7.2 km/h.
     */
    private String forecastText(WeatherPoint.TemperatureUnit temperatureUnit, WeatherPoint.SpeedUnit speedUnit) {
        // Both formats use the default time zone. Locale.US keeps day names such as Thu in English
        // whatever the device language.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat dayTime = new SimpleDateFormat("EEE HH:mm", Locale.US);
        // Any unit other than Fahrenheit is labelled °C.
        String degrees = temperatureUnit == WeatherPoint.TemperatureUnit.Fahrenheit ? "°F" : "°C";
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "%.2f, %.2f, %.0f m\n",
                metProvider.responseLatitude, metProvider.responseLongitude, metProvider.responseAltitude));
        sb.append(metProvider.sunCalculator.formatSunTimes(new Date())).append('\n');
        for (WeatherPoint p : metProvider.recentPoints) {
            sb.append(String.format(Locale.US, "%s %s %.1f%s (feels %.1f%s) wind %.1f %s %.0f°%s\n",
                    time.format(p.toTime), p.symbolId,
                    p.convertTemperature(p.temperature, temperatureUnit), degrees,
                    p.convertTemperature(p.apparentTemperature(), temperatureUnit), degrees,
                    p.convertSpeed(p.windSpeed, speedUnit), SPEED_LABELS[speedUnit.ordinal()], p.windDirection,
                    metProvider.sunCalculator.isNight(p.toTime) ? " night" : ""));
        }
        for (WeatherPoint p : metProvider.sixHourPoints) {
            sb.append(String.format(Locale.US, "%s %s %.1f mm\n",
                    dayTime.format(p.toTime), p.symbolId6h, p.precipitation6h));
        }
        return sb.toString();
    }
}
