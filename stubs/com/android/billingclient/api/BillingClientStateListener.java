// Stand-in for the Play Billing Library (com.android.billingclient), which no registry serves here:
// hears the connection's setup and loss.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
