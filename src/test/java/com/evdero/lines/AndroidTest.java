/*
 * Checks the general Android calls the page can make through the bridge: sharing and opening
 * links, the country code, stored preferences, the first-install flag, back-press handling and
 * lifecycle events. Each test builds a fresh Bridge and sends calls by method name. It checks both
 * the value returned on the page callback and the side effect that Robolectric shadows record on
 * the activity, package manager, telephony or dialogs.
 */
package com.evdero.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidTest {

    /**
     * Unwraps the single answer of a call. It fails unless exactly one callback result came back,
     * then yields its "result" entry, or null when the answer has none, since opt does not throw;
     * the preference setter checks rely on that null.
     */
    private static Object result(List<JSONObject> results) throws Exception {
        assertEquals(1, results.size());
        return results.get(0).opt("result");
    }

    @Test
    public void sharesLinkThroughChooser() throws Exception {
        Bridge bridge = new Bridge();
        // The shared text is the given text, a space, then the url, sent as a plain-text
        // ACTION_SEND wrapped in a chooser.
        assertEquals(true, result(bridge.send("android.sharelink", "url", "https://lines.example", "text", "Play")));
        Intent chooser = shadowOf(bridge.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Play https://lines.example", send.getStringExtra(Intent.EXTRA_TEXT));

        // Without a url the call answers false and starts no activity.
        assertEquals(false, result(bridge.send("android.sharelink", "text", "Play")));
        assertNull(shadowOf(bridge.activity).getNextStartedActivity());
    }

    @Test
    public void opensUrlWhenAnAppCan() throws Exception {
        Bridge bridge = new Bridge();
        // checkActivities(true) makes starting an activity fail unless something resolves the
        // intent, so this first open answers false; registering a ResolveInfo for the same VIEW
        // intent lets the second one succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(false, result(bridge.send("android.openurl", "url", "https://lines.example")));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lines.example"));
        shadowOf(bridge.activity.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        assertEquals(true, result(bridge.send("android.openurl", "url", "https://lines.example")));
        Intent started = shadowOf(bridge.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://lines.example", started.getDataString());
    }

    @Test
    public void countryFromSimElseNetworkElseLocale() throws Exception {
        Bridge bridge = new Bridge();
        TelephonyManager telephony = (TelephonyManager) bridge.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Fallback order is the SIM country first, then the network country when the SIM one is
        // empty, then the default locale's country; answers are upper-cased, so "pt" becomes "PT".
        shadowOf(telephony).setSimCountryIso("pt");
        shadowOf(telephony).setNetworkCountryIso("es");
        assertEquals("PT", result(bridge.send("android.getcountry")));
        shadowOf(telephony).setSimCountryIso("");
        assertEquals("ES", result(bridge.send("android.getcountry")));
        shadowOf(telephony).setNetworkCountryIso("");
        Locale locale = Locale.getDefault();
        // Canada French has the country CA; the previous default is restored in finally so later
        // code in the same JVM sees the usual locale.
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            assertEquals("CA", result(bridge.send("android.getcountry")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void preferencesStoreGetAndRemove() throws Exception {
        Bridge bridge = new Bridge();
        // Before anything is stored, each getter returns the default sent with it.
        assertEquals("none", result(bridge.send("preferences.getstring", "key", "s", "default", "none")));
        assertEquals(7, result(bridge.send("preferences.getint", "key", "i", "default", 7)));
        assertEquals(0.5, result(bridge.send("preferences.getfloat", "key", "f", "default", 0.5)));
        assertEquals(true, result(bridge.send("preferences.getbool", "key", "b", "default", true)));

        // Setters answer with no "result" entry, which result() turns into null.
        assertNull(result(bridge.send("preferences.setstring", "key", "s", "value", "x")));
        assertNull(result(bridge.send("preferences.setint", "key", "i", "value", 42)));
        assertNull(result(bridge.send("preferences.setfloat", "key", "f", "value", 1.5)));
        assertNull(result(bridge.send("preferences.setbool", "key", "b", "value", false)));
        assertEquals("x", result(bridge.send("preferences.getstring", "key", "s", "default", "none")));
        assertEquals(42, result(bridge.send("preferences.getint", "key", "i", "default", 7)));
        assertEquals(1.5, result(bridge.send("preferences.getfloat", "key", "f", "default", 0.5)));
        assertEquals(false, result(bridge.send("preferences.getbool", "key", "b", "default", true)));

        // After remove, the getter falls back to the default again.
        assertNull(result(bridge.send("preferences.remove", "key", "s")));
        assertEquals("none", result(bridge.send("preferences.getstring", "key", "s", "default", "none")));

        // Values are written to the activity's own private preferences, checked here by reading
        // that store directly.
        bridge.send("preferences.setstring", "key", "browserType", "value", "webview");
        assertEquals("webview", bridge.activity.getPreferences(Activity.MODE_PRIVATE).getString("browserType", ""));
    }

    @Test
    public void firstInstallOnlyOnce() throws Exception {
        Bridge bridge = new Bridge();
        // True on the first call only; a second call in the same app answers false.
        assertEquals(true, result(bridge.send("android.firstInstall")));
        assertEquals(false, result(bridge.send("android.firstInstall")));
    }

    @Test
    public void backPressExitsOrAsks() throws Exception {
        Bridge bridge = new Bridge();
        // ShowModal opens a dialog built from the four texts sent; its negative button reports
        // PlayerCancel to the page and leaves the activity open.
        bridge.send("android.dobackpress", "type", "ShowModal", "titleTxt", "Leave?", "msgTxt", "Sure?",
                "confirmTxt", "Yes", "cancelTxt", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(dialog).getTitle());
        assertEquals("Sure?", shadowOf(dialog).getMessage());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        List<JSONObject> results = bridge.results(0);
        assertEquals("PlayerCancel", results.get(0).get("playerAction"));
        assertFalse(bridge.activity.isFinishing());

        // Sent without texts, the dialog still has a positive button; clicking it finishes the
        // activity, and results(0) runs the click's queued work before the check.
        bridge.send("android.dobackpress", "type", "ShowModal");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        bridge.results(0);
        assertTrue(bridge.activity.isFinishing());

        // A new Bridge is needed because the first activity is already finishing; type Exit
        // finishes at once, with no dialog.
        Bridge other = new Bridge();
        other.send("android.dobackpress", "type", "Exit");
        assertTrue(other.activity.isFinishing());
    }

    @Test
    public void lifecycleEventsReachTheirListeners() throws Exception {
        Bridge bridge = new Bridge();
        for (String event : new String[]{"onPause", "onResume", "onBackPressed"}) {
            // Registering a listener answers nothing at once; each event arrives later as a result
            // to the page.
            assertTrue(bridge.send("android.listenforevent", "event", event).isEmpty());
        }
        // Each lifecycle step is followed by results(0), which picks up the one event that step
        // sent.
        bridge.controller.pause();
        assertEquals("onPause", bridge.results(0).get(0).get("event"));
        bridge.controller.resume();
        assertEquals("onResume", bridge.results(0).get(0).get("event"));
        bridge.activity.onBackPressed();
        assertEquals("onBackPressed", bridge.results(0).get(0).get("event"));
    }
}
