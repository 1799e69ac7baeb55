// Stand-in for the Play Billing Library (com.android.billingclient), which no registry serves here:
// hears whether a purchase was acknowledged.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
