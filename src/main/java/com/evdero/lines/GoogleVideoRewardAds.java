/*
 * Loads and shows rewarded video ads through the one RewardedVideoAd instance that MobileAds
 * returns, with every step run on the UI thread. rewardVideoInit installs a Listener bound to its
 * JSCall and starts a load; that call then receives loaded, rewarded, closed and load-failure
 * answers. rewardVideoShow answers its own call with whether a loaded ad was shown.
 */
package com.evdero.lines;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class GoogleVideoRewardAds {
    public static void rewardVideoInit(final JSCall c, final Activity activity) {
        final String id = c.getString("adunitid", "");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
                // Replaces any earlier listener, so after a second init, events go only to the
                // newest call.
                ad.setRewardedVideoAdListener(new Listener(c));
                ad.loadAd(id, new AdRequest.Builder().build());
            }
        });
    }

    public static void rewardVideoShow(final JSCall c, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
                // False when no ad has finished loading, so script must wait for "adloaded" from
                // init before showing.
                if (ad.isLoaded()) {
                    ad.show();
                    // Answered from inside the runnable, that is, after the UI thread ran it, not
                    // when rewardVideoShow returns.
                    c.done("result", true);
                } else {
                    c.done("result", false);
                }
            }
        });
    }

    public static class Listener implements RewardedVideoAdListener {
        private final JSCall cachedJSCall;

        public Listener(JSCall cachedJSCall) {
            this.cachedJSCall = cachedJSCall;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            cachedJSCall.done("event", "adloaded", "result", true);
        }

        @Override
        public void onRewarded(RewardItem reward) {
            // Type and amount come from the reward item, e.g. type "coins" and amount 10 give
            // event "rewarded", type "coins", amount 10.
            cachedJSCall.done("event", "rewarded", "type", reward.getType(), "amount", reward.getAmount());
        }

        @Override
        public void onRewardedVideoAdClosed() {
            cachedJSCall.done("event", "adclosed");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Load failures are handed to GoogleInterstitialAds.reportLoadFailure together with
            // the cached call and the raw error code.
            GoogleInterstitialAds.reportLoadFailure(cachedJSCall, errorCode);
        }

        /**
         * Opened, started, completed and left-application events are not forwarded to script.
         */
        @Override
        public void onRewardedVideoAdOpened() {}

        @Override
        public void onRewardedVideoStarted() {}

        @Override
        public void onRewardedVideoCompleted() {}

        @Override
        public void onRewardedVideoAdLeftApplication() {}
    }
}
