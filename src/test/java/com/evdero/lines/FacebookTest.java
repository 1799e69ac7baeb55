/*
 * Exercises the Facebook and OneSignal calls of the bridge: login and token, interstitial ads,
 * link sharing, detecting the Facebook app, app-event logging and OneSignal start-up. The SDK work
 * shows up either as callback results to the page or as log lines captured by ShadowLog, which
 * logged() searches by tag and exact message.
 */
package com.evdero.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * True when any line logged under the tag has exactly msg as its text; a line that only
     * contains msg does not match.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void loginGivesATokenUntilLogout() throws Exception {
        Bridge bridge = new Bridge();

        // The permissions go as one comma-separated string; a successful login answers with a
        // non-empty user id and token, and getauthtoken then returns that same token.
        JSONObject login = bridge.send("facebook.login", "permissions", "public_profile,email").get(0);
        assertEquals("success", login.get("result"));
        assertNotEquals("", login.getString("userid"));
        assertNotEquals("", login.getString("token"));
        assertEquals(login.get("token"), bridge.send("facebook.getauthtoken").get(0).get("result"));

        bridge.send("facebook.logout");
        // After logout the token is the empty string rather than missing.
        assertEquals("", bridge.send("facebook.getauthtoken").get(0).get("result"));
    }

    @Test
    public void interstitialLoadsShowsClosesAndReleases() throws Exception {
        Bridge bridge = new Bridge();

        // Interstitials are named by the page's own id; events for an id come back on the callback
        // of its init call, so the adclosed after show carries the same _callback as adloaded.
        List<JSONObject> init = bridge.send("facebook.interstitialinit", "id", "fb1", "placementid", "123_456");
        assertEquals("adloaded", init.get(0).get("event"));
        List<JSONObject> shown = bridge.send("facebook.interstitialshow", "id", "fb1");
        assertEquals("adclosed", shown.get(0).get("event"));
        assertEquals(init.get(0).get("_callback"), shown.get(0).get("_callback"));
        bridge.send("facebook.interstitialrelease", "id", "fb1");
        // After release the id is unknown, and show answers nothing at all.
        assertTrue(bridge.send("facebook.interstitialshow", "id", "fb1").isEmpty());

        // An empty placement id is rejected with an error event and message instead of a load.
        JSONObject error = bridge.send("facebook.interstitialinit", "id", "fb2", "placementid", "").get(0);
        assertEquals("error", error.get("event"));
        assertEquals("Empty placement id", error.get("message"));
    }

    @Test
    public void shareLinkOpensTheSharePage() throws Exception {
        Bridge bridge = new Bridge();

        assertEquals(true, bridge.send("facebook.sharelink", "url", "https://example.com/a?b=1").get(0).get("result"));
        Intent intent = shadowOf(bridge.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The target url is percent-encoded into the u query parameter, so ":", "/", "?" and "="
        // become %3A, %2F, %3F and %3D.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fexample.com%2Fa%3Fb%3D1",
                intent.getDataString());
        // An empty url opens nothing and answers false.
        assertEquals(false, bridge.send("facebook.sharelink", "url", "").get(0).get("result"));
    }

    @Test
    public void facebookAppAvailableOnceInstalled() throws Exception {
        Bridge bridge = new Bridge();

        assertEquals(false, bridge.send("facebook.facebookAppAvailable").get(0).get("result"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // The answer depends on whether a package with this name is installed.
        shadowOf(bridge.activity.getPackageManager()).installPackage(facebook);
        assertEquals(true, bridge.send("facebook.facebookAppAvailable").get(0).get("result"));
    }

    @Test
    public void appEventsReachTheLogger() throws Exception {
        Bridge bridge = new Bridge();

        // activateApp is logged with the package name while the activity starts, before any call
        // is sent.
        assertTrue(logged("AppEventsLogger", "activateApp com.evdero.lines"));
        // A numeric value is logged as a double, so 3 becomes 3.0; without a value, only the event
        // name is logged.
        assertEquals(1, bridge.send("facebookevents.log", "event", "level_up", "value", 3).size());
        bridge.send("facebookevents.log", "event", "opened");
        assertTrue(logged("AppEventsLogger", "logEvent level_up 3.0"));
        assertTrue(logged("AppEventsLogger", "logEvent opened"));
    }

    @Test
    public void oneSignalStartsWithAnAppId() throws Exception {
        Bridge bridge = new Bridge();

        assertEquals(true, bridge.send("onesignal.initialize", "appid", "os-app-1").get(0).get("result"));
        assertTrue(logged("OneSignal", "setAppId os-app-1"));
        assertTrue(logged("OneSignal", "initWithContext com.evdero.lines"));
        // Without an appid the call answers false.
        assertEquals(false, bridge.send("onesignal.initialize").get(0).get("result"));
    }
}
