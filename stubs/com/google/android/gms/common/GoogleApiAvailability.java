// Stand-in for GoogleApiAvailability of Google Play services (the real SDK is not served here).
// This device has Play services.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static GoogleApiAvailability getInstance() { return new GoogleApiAvailability(); }
    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
