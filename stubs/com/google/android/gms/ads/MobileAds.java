// Stand-in for MobileAds of the Google Mobile Ads SDK (the real SDK is not served here).
// Its state belongs to the process, which is the application's: a new application starts it afresh.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static Context app;
    private static String appId;
    private static RewardedVideoAd rewardedVideoAd;

    private static void attach(Context context) {
        if (app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            appId = null;
            rewardedVideoAd = new RewardedVideoAd(app);
        }
    }

    public static void initialize(Context context, String appId) {
        attach(context);
        MobileAds.appId = appId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        attach(context);
        return rewardedVideoAd;
    }

    // The stand-in's own: the error code a load of this ad unit gets, or -1 when it loads.
    public static int loadError(Context context, String adUnitId) {
        attach(context);
        if (TextUtils.isEmpty(appId)) return AdRequest.ERROR_CODE_APP_ID_MISSING;
        return TextUtils.isEmpty(adUnitId) ? AdRequest.ERROR_CODE_INVALID_REQUEST : -1;
    }
}
