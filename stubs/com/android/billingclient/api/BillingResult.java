// Stand-in for the Play Billing Library (com.android.billingclient), which no registry serves here:
// the outcome of a store call.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() { return responseCode; }
    public String getDebugMessage() { return debugMessage; }
}
