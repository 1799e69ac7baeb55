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
                if (ad.isLoaded()) {
                    ad.show();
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
            cachedJSCall.done("event", "rewarded", "type", reward.getType(), "amount", reward.getAmount());
        }

        @Override
        public void onRewardedVideoAdClosed() {
            cachedJSCall.done("event", "adclosed");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            switch( errorCode ) {
                case 3:
                    cachedJSCall.done("event", "nofill", "result", false, "message", "The ad request was successful, but no ad was returned due to lack of ad inventory");
                    break;
                case 0:
                    cachedJSCall.done("event", "internalerror", "result", false, "message", "Something happened internally; for instance, an invalid response was received from the ad server");
                    break;
                case 2:
                    cachedJSCall.done("event", "networkerror", "result", false, "message", "The ad request was unsuccessful due to network connectivity");
                    break;
                case 8:
                    cachedJSCall.done("event", "appidmissing", "result", false, "message", "The ad request was not made due to a missing app ID");
                    break;
                case 1:
                    cachedJSCall.done("event", "invalidrequest", "result", false, "message", "The ad request was invalid; for instance, the ad unit ID was incorrect");
                    break;
                case 9:
                    cachedJSCall.done("event", "mediationnofill", "result", false, "message", "The mediation adapter did not fill the ad request");
                    break;
                default:
                    cachedJSCall.done("event", "error", "result", false, "message", "ad failed to load with no specific error. Errorcode: " + errorCode);
                    break;
            }
        }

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
