// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {}
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener listener) {}
    public void loadAd(AdRequest request) {}
    public boolean isLoaded() { return false; }
    public boolean isLoading() { return false; }
    public void show() {}
}
