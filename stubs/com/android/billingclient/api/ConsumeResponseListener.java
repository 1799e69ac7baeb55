// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
