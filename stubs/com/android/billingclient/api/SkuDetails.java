// Stand-in for the Play Billing Library (com.android.billingclient), which no registry serves here:
// a product the store offers, as its JSON.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getSku() { return json.optString("productId"); }
    public String getOriginalJson() { return json.toString(); }
}
