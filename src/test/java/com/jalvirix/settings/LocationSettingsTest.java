/*
 * Checks that LocationSettings stores float and string preferences and reads them back, and that
 * it returns the passed default for keys never written. It also checks that isLocationEnabled
 * follows the system's location mode.
 */
package com.jalvirix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsTest {
    @Test
    public void preferencesReadBackWithDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationSettings.putFloatPref(activity, "latitude", 49.5f);
        LocationSettings.putStringPref(activity, "speedUnit", "knot");
        // A delta of 0 is enough because the float is stored and read back unchanged.
        assertEquals(49.5f, LocationSettings.getFloatPref(activity, "latitude", 0f), 0f);
        assertEquals("knot", LocationSettings.getStringPref(activity, "speedUnit", "ms"));
        // longitude was never written in this test, so the default 19.51 comes back.
        assertEquals(19.51f, LocationSettings.getFloatPref(activity, "longitude", 19.51f), 0f);
        assertEquals("ms", LocationSettings.getStringPref(activity, "unset", "ms"));
    }

    @Test
    public void locationEnabledFollowsLocationMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Writing LOCATION_MODE directly drives isLocationEnabled: off gives false, high accuracy
        // gives true.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(LocationSettings.isLocationEnabled(activity));
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertTrue(LocationSettings.isLocationEnabled(activity));
    }
}
