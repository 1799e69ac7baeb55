// Stand-in for LoadAdError of the Google Mobile Ads SDK (the real SDK is not served here).
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    LoadAdError(int code) { this.code = code; }

    public int getCode() { return code; }
}
