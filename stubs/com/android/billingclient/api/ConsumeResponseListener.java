// Stand-in for the Play Billing Library (com.android.billingclient), which no registry serves here:
// hears whether a purchase was consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
