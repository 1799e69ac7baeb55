// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.android.billingclient.api;

public class SkuDetails {
    public String getSku() { return ""; }
    public String getOriginalJson() { return ""; }
}
