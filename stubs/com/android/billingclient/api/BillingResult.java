// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.android.billingclient.api;

public class BillingResult {
    public int getResponseCode() { return 0; }
    public String getDebugMessage() { return ""; }
}
