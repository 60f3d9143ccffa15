/*
 * Reads and writes float and string values in the calling activity's private preferences, and
 * reports whether device location is switched on.
 */
package com.jalvirix.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class LocationSettings {

    public static float getFloatPref(Activity act, String name, float defaultValue) {
        // Activity.getPreferences uses a file that belongs to that activity alone, so a value
        // written through one activity is not read back through another.
        SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
        return prefs.getFloat(name, defaultValue);
    }

    public static String getStringPref(Activity act, String name, String defaultValue) {
        SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
        return prefs.getString(name, defaultValue);
    }

    public static void putStringPref(Activity act, String name, String value) {
        SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(name, value);
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        edit.commit();
    }

    public static void putFloatPref(Activity act, String name, float value) {
        SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(name, value);
        edit.commit();
    }

    /**
     * From KitKat on, the LOCATION_MODE setting decides, and a missing setting counts as off.
     * Earlier releases count location as on when the allowed-providers list is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }
}
