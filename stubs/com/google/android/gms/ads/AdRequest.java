// Stand-in for AdRequest of the Google Mobile Ads SDK (the real SDK is not served here).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
