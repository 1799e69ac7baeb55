// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
