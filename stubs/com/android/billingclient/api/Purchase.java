// Declaration only (stand-in for an SDK that no registry serves here): filled by its own issue.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        public List<Purchase> getPurchasesList() { return null; }
    }

    public String getSku() { return ""; }
    public String getPurchaseToken() { return ""; }
    public int getPurchaseState() { return 0; }
    public String getSignature() { return ""; }
    public String getOriginalJson() { return ""; }
}
