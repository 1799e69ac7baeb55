// Stand-in for AppEventsLogger of the Facebook SDK (com.facebook.android:facebook-core); the real SDK isn't served here.
// Writes what it receives to the Android log, tag "AppEventsLogger".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String eventName) { Log.i("AppEventsLogger", "logEvent " + eventName); }

    public void logEvent(String eventName, double valueToSum) {
        Log.i("AppEventsLogger", "logEvent " + eventName + " " + valueToSum);
    }
}
