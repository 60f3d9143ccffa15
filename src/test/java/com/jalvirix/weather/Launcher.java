/*
 * Runs the whole app under Robolectric against local HTTP servers from WeatherStub and
 * ElevationStub, started on free ports and set as the services' base URLs. It plants a last known
 * location, builds MainActivity, delivers a connectivity broadcast and prints the resulting screen
 * text. MainActivityTest reuses these static helpers.
 */
package com.jalvirix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.jalvirix.elevation.ElevationService;
import com.jalvirix.stubs.ElevationStub;
import com.jalvirix.stubs.WeatherStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, with the stand-ins from stubs/:
 * mvn -B test -Dtest=Launcher -Dlatitude=.. -Dlongitude=..
 * The plain test run leaves it out; MainActivityTest joins the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Shared by startStandIns and stopStandIns. stopStandIns needs startStandIns to have run
     * first, or these fields are null.
     */
    static HttpServer weatherService, elevationService;

    static void startStandIns() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back below.
        weatherService = WeatherStub.start(0);
        elevationService = ElevationStub.start(0);
        // Both base URLs are static, so every MetProvider and ElevationService call in the JVM
        // goes to these servers until the URLs change.
        MetProvider.baseUrl = "http://127.0.0.1:" + weatherService.getAddress().getPort();
        ElevationService.baseUrl = "http://127.0.0.1:" + elevationService.getAddress().getPort();
    }

    static void stopStandIns() {
        weatherService.stop(0);
        elevationService.stop(0);
    }

    static void setDeviceLocation(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        // High-accuracy mode makes LocationSettings.isLocationEnabled true, so MainActivity reads
        // the planted location.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Planted on the network provider, which MainActivity asks before GPS.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Delivers a CONNECTIVITY_ACTION broadcast and runs the main looper until the screen changes. */
    static String broadcastConnectivity(MainActivity activity, boolean connected) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        if (!connected) {
            // Clearing the active network keeps the ConnectivityManager consistent with the
            // broadcast's extra.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // The text before the broadcast is kept, so the loop below can wait for it to change.
        CharSequence before = screen(activity);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        // Waits up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so
        // that the worker's runOnUiThread post runs. If the text never changes, the unchanged text
        // is returned.
        for (int i = 0; i < 200 && screen(activity).equals(before); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return screen(activity);
    }

    static String screen(MainActivity activity) {
        // The first child of the content view is the TextView that MainActivity passed to
        // setContentView.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        startStandIns();
        try {
            // The place comes from the latitude and longitude system properties, defaulting to
            // 50.06 and 19.94.
            setDeviceLocation(Double.parseDouble(System.getProperty("latitude", "50.06")),
                    Double.parseDouble(System.getProperty("longitude", "19.94")));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println(broadcastConnectivity(activity, true));
        } finally {
            stopStandIns();
        }
    }
}
