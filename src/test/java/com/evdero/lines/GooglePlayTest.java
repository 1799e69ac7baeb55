/*
 * Covers Google Play Games sign-in, score submission, leaderboards and the rate flow through the
 * bridge. GooglePlay.client is static and carries over between tests, so the first test clears it
 * to begin signed out. Sign-in then follows initialize and the activity's start and stop. Rate
 * opens the store app when an activity resolves the market link, and the web store page otherwise.
 */
package com.evdero.lines;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

    /**
     * Takes the last answer of a call, since a call may send other results before it.
     */
    private static Object result(List<JSONObject> results) throws Exception {
        return results.get(results.size() - 1).get("result");
    }

    @Test
    public void signsInOnInitializeAndOutWhileStopped() throws Exception {
        GooglePlay.client = null; // as in a fresh process, where the page hasn't initialized yet
        Bridge bridge = new Bridge();
        // Before initialize there is no client, so submitting a score answers false.
        assertEquals(false, result(bridge.send("googleplaygames.submitscore", "leaderboardid", "daily", "score", 5)));

        assertEquals("connected", result(bridge.send("googleplay.initialize")));
        assertEquals(true, result(bridge.send("googleplaygames.submitscore", "leaderboardid", "daily", "score", 5)));

        // While stopped, the player is signed out and submit fails; after start, results(0) lets
        // the queued sign-in finish before the next submit.
        bridge.controller.pause().stop();
        assertEquals(false, result(bridge.send("googleplaygames.submitscore", "leaderboardid", "daily", "score", 5)));
        bridge.controller.start();
        bridge.results(0);
        assertEquals(true, result(bridge.send("googleplaygames.submitscore", "leaderboardid", "daily", "score", 5)));
    }

    @Test
    public void showsTheLeaderboardWithTheBestScore() throws Exception {
        Bridge bridge = new Bridge();
        bridge.send("googleplay.initialize");
        // Two scores go to the same board; the leaderboard intent carries the higher one, 40, not
        // the last submitted, 25.
        bridge.send("googleplaygames.submitscore", "leaderboardid", "alltime", "score", 40);
        bridge.send("googleplaygames.submitscore", "leaderboardid", "alltime", "score", 25);

        assertEquals(true, result(bridge.send("googleplaygames.showleaderboard", "leaderboardid", "alltime")));
        // The leaderboard is started for a result, with its id and score as extras.
        Intent intent = shadowOf(bridge.activity).getNextStartedActivityForResult().intent;
        assertEquals("alltime", intent.getStringExtra("leaderboardId"));
        assertEquals(40, intent.getLongExtra("score", 0));
    }

    @Test
    public void ratesInTheStoreAppOrOnTheWeb() throws Exception {
        Bridge bridge = new Bridge();
        String page = "details?id=" + bridge.activity.getPackageName();
        // With no store app resolving market links, canShowRate is false, yet showRate still
        // answers true and opens the https store page for this package.
        assertEquals(false, result(bridge.send("rate.canShowRate")));
        assertEquals(true, result(bridge.send("rate.showRate")));
        assertEquals(Uri.parse("https://play.google.com/store/apps/" + page), shadowOf(bridge.activity).getNextStartedActivity().getData());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        PackageManager pm = bridge.activity.getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)), store);
        assertEquals(true, result(bridge.send("rate.canShowRate")));
        bridge.send("rate.showRate");
        assertEquals(Uri.parse("market://" + page), shadowOf(bridge.activity).getNextStartedActivity().getData());
    }
}
