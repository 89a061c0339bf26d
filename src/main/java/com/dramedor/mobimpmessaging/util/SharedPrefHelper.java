/*
 * Wraps one private SharedPreferences file named after the app's package. Each call reopens that
 * file, so separate instances built from the same context's package read and write the same data.
 */
package com.dramedor.mobimpmessaging.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {
    Context context;
    public String MY_PREFS_NAME;

    public SharedPrefHelper(Context ct) {
        context = ct;
        // The package name makes the file name the same for every instance in this app.
        MY_PREFS_NAME = ct.getPackageName();
    }

    public void setDataToPref(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        editor.apply();
    }

    public void setBolDataToPref(String key, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getDataFromPref(String key) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when the key has never been set.
        return prefs.getString(key, null);
    }
    public Boolean getBolDataFromPref(String key) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so the result is never null.
        return prefs.getBoolean(key, false);
    }
}
