/*
 * Submits scores and opens leaderboards through the client held by GooglePlay, acting only when
 * that client exists and is connected; otherwise it logs and answers false. True means the request
 * was handed to the Games API, not that it succeeded.
 */
package com.evdero.lines;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.Games;

public class GooglePlayGameServices {
    private static final int RC_LEADERBOARD = 9004;

    private static boolean signedIn() {
        return GooglePlay.client != null && GooglePlay.client.isConnected();
    }

    public static void submitScore(JSCall c) {
        if (signedIn()) {
            // The score is read as a long, and a missing or non-numeric score reads as 0.
            Games.Leaderboards.submitScore(GooglePlay.client, c.getString("leaderboardid", ""), c.getLong("score", 0));
            c.done("result", true);
        } else {
            Log.e("Wrapper", "Can't submit score: not signed in to Google Play");
            c.done("result", false);
        }
    }

    public static void showLeaderboard(JSCall c, Activity activity) {
        if (signedIn()) {
            // The leaderboard screen's result goes to the activity under RC_LEADERBOARD, which
            // GooglePlay.onActivityResult ignores because it only handles RC_SIGN_IN.
            activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(GooglePlay.client, c.getString("leaderboardid", "")), RC_LEADERBOARD);
            c.done("result", true);
        } else {
            Log.e("Wrapper", "Can't show leaderboard: not signed in to Google Play");
            c.done("result", false);
        }
    }
}
