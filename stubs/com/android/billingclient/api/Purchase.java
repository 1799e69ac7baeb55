// Stand-in for the Play Billing Library (com.android.billingclient), which no registry serves here:
// an owned product: the product's JSON with its purchaseToken.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() { return purchases; }
    }

    final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    public String getSku() { return json.optString("productId"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public String getSignature() { return ""; }
    public String getOriginalJson() { return json.toString(); }
}
