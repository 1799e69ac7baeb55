package com.evdero.lines;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class Android {
    private final static HashMap<String, JSCall> listeners = new HashMap<String, JSCall>();

    public static void shareLink(JSCall call, Activity activity) {}

    public static void openURL(JSCall call, Activity activity) {}

    public static void getCountry(JSCall call, Activity activity) {}

    public static void listenForEvent(JSCall call) {
        String event = call.getString("event", "");
        synchronized (listeners) {
            listeners.put(event, call);
        }
    }

    public static void fireEvent(String name, HashMap<String, Object> params) {
        JSCall listener;
        synchronized (listeners) {
            listener = listeners.get(name);
        }
        if (listener != null) {
            HashMap<String, Object> result = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
            result.put("event", name);
            listener.done(result);
        } else {
            Log.d("Wrapper", "No listener for event: " + name);
        }
    }
}
