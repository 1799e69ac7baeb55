// Stand-in for the Play Billing Library (com.android.billingclient), which no registry serves here:
// hears the products looked up.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
