// Stand-in for Google Play Games services' Games (the real SDK isn't served here):
// the API and scope for sign-in, and leaderboards that keep each leaderboard's best score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    public static final class Leaderboards {
        private static final HashMap<String, Long> best = new HashMap<String, Long>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long old = best.get(leaderboardId);
            if (old == null || score > old) {
                best.put(leaderboardId, score);
            }
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent().putExtra("leaderboardId", leaderboardId);
            Long score = best.get(leaderboardId);
            return score == null ? intent : intent.putExtra("score", (long) score);
        }
    }
}
