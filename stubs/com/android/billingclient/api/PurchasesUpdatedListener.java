// Stand-in for the Play Billing Library (com.android.billingclient), which no registry serves here:
// hears the outcome of each billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
