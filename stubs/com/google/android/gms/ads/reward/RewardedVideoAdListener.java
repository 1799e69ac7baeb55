// Stand-in for RewardedVideoAdListener of the Google Mobile Ads SDK (the real SDK is not served here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdOpened();
    void onRewardedVideoStarted();
    void onRewardedVideoAdClosed();
    void onRewarded(RewardItem reward);
    void onRewardedVideoAdLeftApplication();
    void onRewardedVideoAdFailedToLoad(int errorCode);
    void onRewardedVideoCompleted();
}
