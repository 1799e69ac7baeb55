/*
 * Logs a named app event through the Facebook SDK, with a numeric value only when the call
 * supplies one. A missing or non-numeric value reads as NaN and selects the plain form; the call
 * is then answered empty.
 */
package com.evdero.lines;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

public class FacebookEvent {
    public static void logCustomEvent(JSCall c, Activity activity) {
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        String event = c.getString("event", "");
        float value = c.getFloat("value", Float.NaN);
        if (Float.isNaN(value)) {
            logger.logEvent(event);
        } else {
            logger.logEvent(event, value);
        }
        c.done();
    }
}
