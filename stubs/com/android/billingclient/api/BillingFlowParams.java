// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) { return this; }
        public BillingFlowParams build() { return new BillingFlowParams(); }
    }
}
