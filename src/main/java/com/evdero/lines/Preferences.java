/*
 * Reads and writes typed values in the activity's private preferences from
 * Activity.getPreferences, a file named after the activity class. Each getter answers with the
 * stored value, or with the call's "default" when the key is absent. Each setter applies the
 * change and answers empty.
 */
package com.evdero.lines;

import android.app.Activity;
import android.content.SharedPreferences;

public class Preferences {
    private static SharedPreferences store(Activity activity) {
        return activity.getPreferences(Activity.MODE_PRIVATE);
    }

    public static void getString(JSCall c, Activity activity) {
        // Reading a key that was stored with another type makes SharedPreferences throw
        // ClassCastException.
        c.done("result", store(activity).getString(c.getString("key", ""), c.getString("default", "")));
    }

    public static void setString(JSCall c, Activity activity) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        store(activity).edit().putString(c.getString("key", ""), c.getString("value", "")).apply();
        c.done();
    }

    public static void getFloat(JSCall c, Activity activity) {
        // A missing or non-numeric "default" reads as 0.
        c.done("result", store(activity).getFloat(c.getString("key", ""), c.getFloat("default", 0)));
    }

    public static void setFloat(JSCall c, Activity activity) {
        store(activity).edit().putFloat(c.getString("key", ""), c.getFloat("value", 0)).apply();
        c.done();
    }

    public static void getInt(JSCall c, Activity activity) {
        c.done("result", store(activity).getInt(c.getString("key", ""), c.getInt("default", 0)));
    }

    public static void setInt(JSCall c, Activity activity) {
        store(activity).edit().putInt(c.getString("key", ""), c.getInt("value", 0)).apply();
        c.done();
    }

    public static void getBool(JSCall c, Activity activity) {
        // Only a real Boolean "default" is used; anything else falls back to false.
        c.done("result", store(activity).getBoolean(c.getString("key", ""), c.getBoolean("default", false)));
    }

    public static void setBool(JSCall c, Activity activity) {
        store(activity).edit().putBoolean(c.getString("key", ""), c.getBoolean("value", false)).apply();
        c.done();
    }

    public static void remove(JSCall c, Activity activity) {
        // Removing a key that doesn't exist changes nothing.
        store(activity).edit().remove(c.getString("key", "")).apply();
        c.done();
    }
}
