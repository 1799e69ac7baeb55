// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.google.android.gms.ads;

public class LoadAdError {
    public int getCode() { return 0; }
}
