// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
}
