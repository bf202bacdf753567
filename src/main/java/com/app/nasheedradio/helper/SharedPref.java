/*
 * Stores boolean flags in one app-private SharedPreferences file named after the package, through
 * static calls. init must run first, since the other methods use preferences, which is null until
 * then.
 */
package com.app.nasheedradio.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    public static SharedPreferences preferences = null;

    public static final String isShowVisualizer = "isShowVisualizer";

    public static void init(Context context) {
        // Later calls keep the first instance, so init is cheap to repeat.
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    public static boolean isKeyAvailable(String key) {
        return preferences.contains(key);
    }

    public static Boolean read(String key, Boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void write(String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
