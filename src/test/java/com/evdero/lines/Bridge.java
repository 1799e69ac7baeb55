package com.evdero.lines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

// Test helper: starts the app as on a device and talks to it as its page does, through "androidwrapper".
public class Bridge {
    // A self-signed certificate, the signature an install gives the app (Robolectric leaves it unsigned).
    private static final String CERTIFICATE = "MIIBdzCCAR2gAwIBAgIUWvF5pAHnGt0qATtTB1BST2q/hXMwCgYIKoZIzj0EAwIwEDEOMAwGA1UEAwwFbGluZXMwIBcNMjYxMjE3MTkxMzI2WhgPMjEyNjExMjMxOTEzMjZaMBAxDjAMBgNVBAMMBWxpbmVzMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE8BsjCoP0BiAYepLtVZM/M13dNm65vQb5wi3ic9wK8Y0azNN3m9DbupAldfYm1j3OaJom+Mnfysew68nbKZaBoaNTMFEwHQYDVR0OBBYEFCfM+y78y1GdSll+sOKKKx1EeGyKMB8GA1UdIwQYMBaAFCfM+y78y1GdSll+sOKKKx1EeGyKMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgD4Bva6jxoy4Dtq+Dwss49sPN5urG2YMQEhyEWvT+pckCIQDOw+lN4SqrolnaJXT3CmXvcvBAsAlwyagQhk5guqKy3Q==";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    private final Object androidwrapper;
    private String lastUrl;
    private int calls = 0;

    public Bridge() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.fullscreen_content_web);
        androidwrapper = shadowOf(webView).getJavascriptInterface("androidwrapper");
        lastUrl = shadowOf(webView).getLastLoadedUrl();
    }

    public void postMessage(String message) throws Exception {
        Method postMessage = androidwrapper.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(androidwrapper, message);
    }

    // Sends a call with a "_callback" and returns the results that came back to the page meanwhile.
    public List<JSONObject> send(String method, Object... keysAndValues) throws Exception {
        JSONObject message = new JSONObject().put("_method", method).put("_callback", "cb" + (++calls));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        postMessage("json1:" + message);
        return results(0);
    }

    // Moves the clock on by millis, runs what is due on the main thread, one task at a time,
    // and returns each Host.callResult the page got meanwhile, in order.
    public List<JSONObject> results(long millis) throws Exception {
        List<JSONObject> results = new ArrayList<JSONObject>();
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        collect(results);
        while (!looper.isIdle()) {
            looper.runOneTask();
            collect(results);
        }
        return results;
    }

    private void collect(List<JSONObject> results) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url != lastUrl && url.startsWith("javascript:Host.callResult('json1:")) {
            String json = url.substring("javascript:Host.callResult('json1:".length(), url.length() - 2);
            results.add(new JSONObject(json.replace("\\'", "'").replace("\\\\", "\\")));
        }
        lastUrl = url;
    }
}
