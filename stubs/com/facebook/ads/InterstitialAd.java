// Stand-in for InterstitialAd of Facebook Audience Network (com.facebook.android:audience-network-sdk); the real SDK isn't served here.
// Loads for any non-empty placement id; show() displays it and the user dismisses it right away.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    public void loadAd() {
        post(() -> {
            loaded = !placementId.isEmpty();
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, new AdError("Empty placement id"));
        });
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        post(() -> listener.onInterstitialDismissed(this));
        return true;
    }

    public void destroy() { listener = null; }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) r.run(); });
    }
}
