// Stand-in for InterstitialAdListener of Facebook Audience Network (com.facebook.android:audience-network-sdk); the real SDK isn't served here.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);
    void onAdLoaded(Ad ad);
    void onInterstitialDismissed(Ad ad);
}
