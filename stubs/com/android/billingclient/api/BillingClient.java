// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) { return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(); }
    }

    public void startConnection(BillingClientStateListener listener) {}
    public void endConnection() {}
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {}
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return null; }
    public Purchase.PurchasesResult queryPurchases(String skuType) { return null; }
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {}
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {}
}
