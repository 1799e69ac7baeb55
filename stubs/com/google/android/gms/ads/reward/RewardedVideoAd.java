// Stand-in for RewardedVideoAd of the Google Mobile Ads SDK (the real SDK is not served here).
// A shown ad plays through at once and rewards 1 of the type named by its ad unit id.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) { this.context = context; }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }

    public void loadAd(String adUnitId, AdRequest request) {
        int error = MobileAds.loadError(context, adUnitId);
        this.adUnitId = adUnitId;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = error < 0;
            if (listener == null) return;
            if (loaded) listener.onRewardedVideoAdLoaded(); else listener.onRewardedVideoAdFailedToLoad(error);
        });
    }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // The SDK takes the reward's type and amount from the ad unit's settings, not its id.
        RewardItem reward = new RewardItem(adUnitId, 1);
        post(() -> listener.onRewardedVideoAdOpened());
        post(() -> listener.onRewardedVideoStarted());
        post(() -> listener.onRewardedVideoCompleted());
        post(() -> listener.onRewarded(reward));
        post(() -> listener.onRewardedVideoAdClosed());
    }

    /**
     * Empty here, unlike the SDK, where these pass the host activity's pause and resume to the ad.
     */
    public void pause(Context context) {}

    public void resume(Context context) {}

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    private void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) event.run(); });
    }
}
