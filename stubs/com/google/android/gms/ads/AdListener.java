// Stand-in for AdListener of the Google Mobile Ads SDK (the real SDK is not served here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
}
