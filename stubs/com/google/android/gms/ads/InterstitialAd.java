// Stand-in for InterstitialAd of the Google Mobile Ads SDK (the real SDK is not served here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loading, loaded;

    public InterstitialAd(Context context) { this.context = context; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        int error = MobileAds.loadError(context, adUnitId);
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            loaded = error < 0;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(); else listener.onAdFailedToLoad(new LoadAdError(error));
        });
    }

    public boolean isLoaded() { return loaded; }

    public boolean isLoading() { return loading; }

    /**
     * Nothing is displayed: opened and closed are posted at once, as if the user dismissed it,
     * unlike the real SDK's full-screen ad.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        post(() -> listener.onAdOpened());
        post(() -> listener.onAdClosed());
    }

    private void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) event.run(); });
    }
}
