/*
 * Bridges script calls to Android features: sharing text through a chooser, opening a URL in
 * another app, reporting a country code, and sending native events back to script. Each entry
 * reads its parameters from a JSCall with defaults and answers through done. The event part keeps
 * one pending JSCall per event name in a shared map. listenForEvent fills the map and fireEvent
 * reads it, so a listener must be registered before its event fires, or the event is only logged.
 */
package com.evdero.lines;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class Android {
    /**
     * Holds one listener per event name, and a later listenForEvent for the same name replaces the
     * earlier call. Every read and write locks the map itself.
     */
    private final static HashMap<String, JSCall> listeners = new HashMap<String, JSCall>();

    public static void shareLink(JSCall call, Activity activity) {
        String url = call.getString("url", "");
        if (url.isEmpty()) {
            Log.e("Wrapper", "No url to share");
            call.done("result", false);
            return;
        }
        String text = call.getString("text", "");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // With text "Play" and url "u" the shared text is "Play u"; when the text is empty, only
        // the url is sent.
        intent.putExtra(Intent.EXTRA_TEXT, text.isEmpty() ? url : text + " " + url);
        // The chooser has a null title, and true is answered as soon as it is started, not when
        // the user picks a target.
        activity.startActivity(Intent.createChooser(intent, null));
        call.done("result", true);
    }

    public static void openURL(JSCall call, Activity activity) {
        String url = call.getString("url", "");
        if (url.isEmpty()) {
            Log.e("Wrapper", "No url to open");
            call.done("result", false);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            call.done("result", true);
        } catch (ActivityNotFoundException e) {
            Log.e("Wrapper", "No app can open url: " + url);
            call.done("result", false);
        }
    }

    public static void getCountry(JSCall call, Activity activity) {
        // Country lookup falls back from the SIM country, to the network country, to the default
        // locale's country. The result is uppercased with Locale.US so device casing rules don't
        // apply, e.g. "de" becomes "DE".
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony.getSimCountryIso();
        if (code == null || code.isEmpty()) {
            code = telephony.getNetworkCountryIso();
        }
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        call.done("result", code.toUpperCase(Locale.US));
    }

    public static void listenForEvent(JSCall call) {
        String event = call.getString("event", "");
        synchronized (listeners) {
            // The call is stored and not answered here; fireEvent answers it each time the event
            // fires, because entries are never removed.
            listeners.put(event, call);
        }
    }

    public static void fireEvent(String name, HashMap<String, Object> params) {
        JSCall listener;
        synchronized (listeners) {
            listener = listeners.get(name);
        }
        if (listener != null) {
            // Copies params so that adding "event" leaves the caller's map unchanged; null params
            // give a result holding only the event name.
            HashMap<String, Object> result = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
            result.put("event", name);
            listener.done(result);
        } else {
            Log.d("Wrapper", "No listener for event: " + name);
        }
    }
}
