// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.google.android.gms.ads.reward;

import android.content.Context;

public class RewardedVideoAd {
    public void pause(Context context) {}
    public void resume(Context context) {}
    public void destroy(Context context) {}
}
