// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static GoogleApiAvailability getInstance() { return new GoogleApiAvailability(); }
    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
