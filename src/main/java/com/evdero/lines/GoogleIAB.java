/*
 * Wraps the Play Billing client behind static entry points that take a JSCall and answer it
 * through its done method. initialize builds the client and connects; once setup succeeds it
 * stores a single IAB instance in a static field, reports "enabled" and sweeps leftover purchases,
 * and every other static entry point does nothing while that field is null. A purchase takes this
 * path: requestProductData caches SkuDetails per SKU, buyProduct launches the flow from that cache
 * and parks the JSCall under its SKU, and the purchases-updated listener matches each result back
 * by SKU to report success, failure or a timed-out failure. Purchase tokens and per-SKU ownership
 * flags are kept in SharedPreferences so unanswered consumable purchases can be restored and
 * consumed on the next connection.
 */
package com.evdero.lines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAB {
    /**
     * Delay before the failsafe fails a purchase that has not reached PURCHASED;
     * scheduleTimeoutFailsafe multiplies it by 1000, so 90 gives 90,000 ms.
     */
    public static final int TIMEOUT_IN_SECONDS = 90;

    /**
     * Null before setup succeeds, after a failed setup or a disconnect, and after onDestroy; every
     * static entry point checks it first.
     */
    private static IAB iab = null;

    /**
     * The same call may get done more than once: "enabled" when setup succeeds, then
     * "disconnected" if the service later drops.
     */
    public static void initialize(final JSCall call, final Activity activity) {
        final BillingClient billingClient = BillingClient
                .newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        if (purchases != null) {

                            for (final Purchase purchase : purchases) {
                                // The pending JSCall is found by SKU, so only the latest
                                // buyProduct call for a SKU can be matched.
                                JSCall pendingCall = IAB.buyRequestsPerSku.get(purchase.getSku());

                                // The token is stored before the outcome is known; success, and
                                // failures that pass a token, remove it, so a token still stored
                                // means the caller was never told of that purchase, and
                                // consumePendingPurchases acts on it at the next connection.
                                iab.registerPendingTransaction(activity, purchase.getPurchaseToken());
                                if (pendingCall != null) {
                                    if (billingResult.getResponseCode() == IAB.BILLING_RESPONSE_RESULT_OK){
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            // Removing the entry first keeps the timeout failsafe,
                                            // which checks containsValue, from also reporting this
                                            // purchase.
                                            IAB.buyRequestsPerSku.remove(purchase.getSku());

                                            // SKUs containing "removeads" are marked owned and
                                            // acknowledged; success is reported from the
                                            // acknowledgement callback, and continue avoids a
                                            // second report here.
                                            if (purchase.getSku().toLowerCase().contains("removeads")) {
                                                iab.setOwnership(purchase.getSku(), true);
                                                iab.acknowledgePurchase(purchase, pendingCall);
                                                continue;
                                            }
                                            iab.reportSuccessfulPurchase(billingResult, purchase, pendingCall, activity);
                                        } else {
                                            // For a state other than PURCHASED the call stays in
                                            // buyRequestsPerSku; if nothing removes it within the
                                            // timeout, the failsafe reports failure.
                                            scheduleTimeoutFailsafe(billingResult, pendingCall, activity);
                                        }
                                    } else {
                                        // Passing the token makes reportPurchaseFailure drop it
                                        // from preferences, so this purchase is not restored
                                        // later.
                                        iab.reportPurchaseFailure(billingResult, activity, pendingCall, "No ongoing purchase could be found", purchase.getPurchaseToken());
                                    }
                                } else {
                                    // No call is registered for this SKU, so the first pending
                                    // call found is answered instead; when none exists the failure
                                    // is only logged.
                                    iab.reportPurchaseFailure(billingResult, activity, getPendingTransactionCall(), "No ongoing purchase could be found", purchase.getPurchaseToken());
                                }
                            }
                        }
                        else {
                            // A null purchase list fails whichever pending buy request comes
                            // first, with the billing debug message as the cause.
                            iab.reportPurchaseFailure(billingResult, activity, getPendingTransactionCall(), billingResult.getDebugMessage(), null);
                        }
                    }
                }).enablePendingPurchases().build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // The null check means a repeated setup callback neither replaces a
                            // live wrapper nor answers the call a second time.
                            if (iab == null) {
                                iab = new GoogleIAB.IAB(billingClient, call, activity);
                                call.done("result", "enabled");

                                // Runs after "enabled" is sent, so restore events reach a caller
                                // that already knows billing is ready.
                                iab.consumePendingPurchases(activity);
                            }
                        } else {
                            // Clearing the wrapper turns every static entry point into a no-op
                            // until initialize runs again.
                            iab = null;
                            call.done("result", "disconnected");
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        iab = null;
                        call.done("result", "disconnected");
                    }
                });
    }

  /**
   * HashMap iteration order is unspecified, so with several pending buys the call returned is
   * whichever entry comes first; null when nothing is pending.
   */
  private static JSCall getPendingTransactionCall() {
        if (IAB.buyRequestsPerSku.isEmpty())
            return null;
        Map.Entry<String, JSCall> pending = IAB.buyRequestsPerSku.entrySet().iterator().next();
        return pending.getValue();
    }

    /**
     * new Handler() binds to the looper of the calling thread. After the delay it fails the call
     * only if the call is still pending, so a purchase that completed in the meantime gets neither
     * the toast nor a failure.
     */
    private static void scheduleTimeoutFailsafe(final BillingResult billingResult, final JSCall call, final Activity activity) {
        // Schedule failsafe in case no callback is received
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if(IAB.buyRequestsPerSku.containsValue(call)){
                            Toast.makeText(activity, "Purchase failed. Please try again later.", Toast.LENGTH_LONG).show();
                            iab.reportPurchaseFailure(billingResult, activity, call, "Purchase timed out", null);
                        }
                    }
                });
            }
        }, TIMEOUT_IN_SECONDS * 1000);
    }

    /**
     * Ends the billing connection and drops the wrapper; later calls do nothing until initialize.
     */
    public static void onDestroy() {
        if( iab != null ) {
            iab.onDestroy();
            iab = null;
        }
    }

    /**
     * When billing is not connected these delegating methods return without calling done on the
     * JSCall.
     */
    public static void requestProductData(JSCall call) {
        if( iab != null ) {
            iab.requestProductData(call);
        }
    }

    public static void getPurchases(JSCall call) {
        if (iab != null) {
            iab.getPurchases(call);
        }
    }

    public static void buyProduct(JSCall call) {
        if( iab != null ) {
            iab.buyProduct(call);
        }
    }

    protected static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( iab != null ) {
            iab.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void hasProduct(JSCall call) {
        if( iab != null ) {
            iab.hasProduct(call);
        }
    }

    /**
     * A missing "purchasetoken" becomes an empty string and is still passed on to the consume
     * request.
     */
    public static void consumeProduct(JSCall call) {
        if( iab != null ) {
            String purchaseToken = call.getString("purchasetoken", "");
            iab.consumeProductFromCall(purchaseToken, call);
        }
    }

    /**
     * Holds the live BillingClient and the preferences store; the two maps are static, so pending
     * buys and cached SkuDetails outlive any single instance.
     */
    private static class IAB {
        public final static int BILLING_RESPONSE_RESULT_OK = BillingClient.BillingResponseCode.OK; 	// 	Success
        public final static int BILLING_RESPONSE_RESULT_USER_CANCELED = BillingClient.BillingResponseCode.USER_CANCELED;	//  User pressed back or canceled a dialog
        public final static int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;	//  Billing API version is not supported for the type requested
        public final static int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;	//	Requested product is not available for purchase
        public final static int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = BillingClient.BillingResponseCode.DEVELOPER_ERROR;	//	Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
        public final static int BILLING_RESPONSE_RESULT_ERROR = BillingClient.BillingResponseCode.ERROR;	//	Fatal error during the API action
        public final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;		//	Failure to purchase since item is already owned
        public final static int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = BillingClient.BillingResponseCode.ITEM_NOT_OWNED;

        public final static String ITEM_TYPE_INAPP = BillingClient.SkuType.INAPP ; 		//	A type of SKU for in-app products.
        public final static String ITEM_TYPE_SUBS = BillingClient.SkuType.SUBS; 		//	A type of SKU for subscriptions.

        private Activity activity;

        /**
         * One pending JSCall per SKU; a second buyProduct for the same SKU overwrites the first
         * entry.
         */
        private static HashMap<String, JSCall> buyRequestsPerSku = new HashMap<String, JSCall>();
        /**
         * Filled by requestProductData and read by buyProduct and reportSuccessfulPurchase, so
         * product data must be requested before buying.
         */
        private static HashMap<String, SkuDetails> skuDetailsForProduct = new HashMap<String, SkuDetails>();

        private BillingClient billingClient;

        /**
         * The file named after the package holds two kinds of entries: purchase tokens stored as
         * strings under themselves, and ownership booleans stored under SKUs.
         */
        private SharedPreferences preferences = null;

        public IAB(final BillingClient billingClient, JSCall call, Activity activity) {

            this.billingClient = billingClient;
            this.activity = activity;
            preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        }

        public void registerPendingTransaction(Activity activity, String purchaseToken) {
            // Key and value are both the token, so hasPendingTransaction treats any non-empty
            // stored token as present.
            preferences.edit().putString(purchaseToken, purchaseToken).apply();
        }

        public void removePendingTransaction(Activity activity, String purchaseToken) {
            preferences.edit().remove(purchaseToken).apply();
        }

        public boolean hasPendingTransaction(Activity activity, String purchaseToken) {
            // A missing key reads as "" and so returns false.
            return ! preferences.getString(purchaseToken, "").isEmpty();
        }

        /**
         * Runs on the UI thread. Product fields come from the cached SkuDetails JSON, flattened
         * under "item0." with count 1, and then signature and token are added; the token is
         * removed from preferences only after done returns.
         */
        void reportSuccessfulPurchase(final BillingResult billingResult, final Purchase purchase, final JSCall call, final Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> returnValue = new HashMap<String, Object>();

                    String signatureBase64 = purchase.getSignature();
                    GoogleIAB.iab.copyJsonProductInfo(returnValue, IAB.skuDetailsForProduct.get(purchase.getSku()).getOriginalJson(), 0);
                    returnValue.put("responseCode", billingResult.getResponseCode());
                    returnValue.put("signature", signatureBase64);
                    returnValue.put("purchaseToken", purchase.getPurchaseToken());
                    returnValue.put("count", 1);
                    returnValue.put("result", "success");
                    returnValue.put("message", "");
                    call.done(returnValue);

                    IAB.this.removePendingTransaction(activity, purchase.getPurchaseToken());
                }
            });
        }

        /**
         * Removes the token when one is given, then drops one map entry holding this call so the
         * failsafe will not answer it again, and reports count 0 on the UI thread.
         */
        void reportPurchaseFailure(final BillingResult billingResult, final Activity activity, final JSCall call, final String cause, String purchaseToken) {
            if( purchaseToken != null) {
                this.removePendingTransaction(activity, purchaseToken);
            }
            if( call != null ) {
                buyRequestsPerSku.values().remove(call);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> returnValue = new HashMap<String, Object>();
                        returnValue.put("responseCode", billingResult.getResponseCode());
                        returnValue.put("count", 0);
                        returnValue.put("result", "failure");
                        returnValue.put("signature", "");
                        returnValue.put("message", cause);
                        call.done(returnValue);
                    }
                });
            }
            else {
                Log.d("GameStudio", "No pending transaction call to honour. Moving on.");
            }
        }

        /**
         * Writes a boolean under the SKU in the same preferences file that holds pending tokens.
         */
        private void setOwnership(String productId, boolean owned) {
            IAB.this.preferences.edit().putBoolean(productId, owned).apply();
        }

        /**
         * Answers only from stored ownership flags, with no billing query; an unknown or missing
         * product id gives false.
         */
        public void hasProduct(JSCall call) {
            String productIdToCheck = call.getString("productid", "");
            HashMap<String, Object> returnValue = new HashMap<String, Object>();
            returnValue.put("result", IAB.this.preferences.getBoolean(productIdToCheck, false));
            call.done(returnValue);
        }

        /**
         * Reads keys "product0" to "product99"; absent keys yield the "-missing-" default and are
         * skipped, so gaps are allowed: product0 and product5 alone give a two-item list.
         */
        public void requestProductData(JSCall call) {
            ArrayList<String> skuList = new ArrayList<String>();

            for( int skuIndex = 0; skuIndex != 100; ++skuIndex ) {
                String productIdKey = "product" + skuIndex;
                String productId = call.getString(productIdKey, "-missing-");
                if (productId != null && ! "-missing-".equalsIgnoreCase(productId)) {
                    skuList.add(productId);
                }
            }

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType(ITEM_TYPE_INAPP);
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList){
                    // The result is passed to the caller on the UI thread.
                    IAB.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, Object> returnedData = new HashMap<String, Object>();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                int skuCount = 0;
                                // Items are numbered in the order the response lists them, not by
                                // their request key, and each one is cached for buyProduct.
                                for(SkuDetails skuDetail : skuDetailsList){
                                    IAB.this.copyJsonProductInfo(returnedData, skuDetail.getOriginalJson(), skuCount);
                                    IAB.skuDetailsForProduct.put(skuDetail.getSku(), skuDetail);
                                    ++skuCount;
                                }

                                // Count of returned details, which can be smaller than the number
                                // requested.
                                returnedData.put("count", skuCount);
                                returnedData.put("result", "success");

                                call.done(returnedData);
                            } else {
                                call.done("result", "error: " + billingResult.getDebugMessage());
                            }
                        }
                    });
                }
            });
        }

        /**
         * Flattens the top-level JSON keys into "item<skuCount>.<key>"; strings, booleans and ints
         * are kept as they are, while other values, such as nested objects, are stored as their
         * string form. For skuCount 2 a key "title" becomes "item2.title". If parsing fails, a
         * stack trace is printed and nothing is added.
         */
        private void copyJsonProductInfo(HashMap<String, Object> returnData, String json, int skuCount) {
            try {
                JSONObject skuObject = new JSONObject(json);
                Iterator<String> keys = skuObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = skuObject.get(key);
                    if( value instanceof String || value instanceof Boolean || value instanceof Integer ) {
                        returnData.put("item" + skuCount + "." + key, value);
                    }
                    else {
                        returnData.put("item" + skuCount + "." + key, value.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * OK only means the purchase flow was launched; the outcome later arrives in the
         * purchases-updated listener, which answers the stored call. The listed error codes answer
         * at once with "got <code>"; for a code outside these cases the call is neither stored nor
         * answered.
         */
        public void buyProduct(JSCall call) {
            String sku = call.getString("productid", "");

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsForProduct.get(sku))
                    .build();
            BillingResult result = IAB.this.billingClient.launchBillingFlow(activity, billingFlowParams);
            int responseCode = result.getResponseCode();
            switch (responseCode) {
                case BILLING_RESPONSE_RESULT_OK:
                    buyRequestsPerSku.put(sku, call);
                    break;
                case BILLING_RESPONSE_RESULT_USER_CANCELED:
                    call.done("result", "failure", "message", "got " + responseCode);
                    break;
                case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                    call.done("result", "failure", "message", "got " + responseCode);
                    break;
                case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                    call.done("result", "failure", "message", "got " + responseCode);
                    break;
                case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                    call.done("result", "failure", "message", "got " + responseCode);
                    break;
                case BILLING_RESPONSE_RESULT_ERROR:
                    call.done("result", "failure", "message", "got " + responseCode);
                    break;
                case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                    call.done("result", "failure", "message", "got " + responseCode);
                    break;
                case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                    call.done("result", "failure", "message", "got " + responseCode);
                    break;
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        /**
         * For each PURCHASED item: "removeads" SKUs are marked owned; other SKUs are restored only
         * when their token is still stored, meaning the caller never heard of them, in which case
         * an "iapPurchaseRestored" event fires, ownership is cleared, the token is dropped and the
         * purchase is consumed without a call.
         */
        private void consumePendingPurchases(Context context) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(ITEM_TYPE_INAPP);
            List<Purchase> purchases = result.getPurchasesList();
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (! purchase.getSku().toLowerCase().contains("removeads") ) {
                        if( hasPendingTransaction(this.activity, purchase.getPurchaseToken()) ) {
                            HashMap<String,Object> message = new HashMap<String, Object>();
                            message.put("productId", purchase.getSku());
                            message.put("id", purchase.getSku());
                            // The "responseCode" entry holds the purchase token, the same value as
                            // "purchaseToken".
                            message.put("responseCode", purchase.getPurchaseToken());
                            message.put("purchaseToken", purchase.getPurchaseToken());
                            Android.fireEvent("iapPurchaseRestored", message);

                            GoogleIAB.iab.setOwnership(purchase.getSku(), false);

                            this.removePendingTransaction(this.activity, purchase.getPurchaseToken());

                            consumeProductFromCall(purchase.getPurchaseToken(), null);
                        }
                    }
                    else{
                        GoogleIAB.iab.setOwnership(purchase.getSku(), true);
                    }
                }
            }
        }

        /**
         * Reports every in-app purchase the client returns, each flattened under its index with
         * its signature and SKU. Each returned SKU is marked owned, and flags of SKUs that are
         * absent are left as they were.
         */
        public void getPurchases(JSCall call) {
            HashMap<String, Object> returnData = new HashMap<String, Object>();

            Purchase.PurchasesResult result = billingClient.queryPurchases(ITEM_TYPE_INAPP);
            List<Purchase> purchases = result.getPurchasesList();
            // Add number of items found
            returnData.put("count", purchases.size());

            int purchaseCount = 0;
            for (Purchase purchase : purchases) {
                String signatureBase64 = purchase.getSignature();
                String productId = purchase.getSku();

                copyJsonProductInfo(returnData, purchase.getOriginalJson(), purchaseCount);
                returnData.put("item" + purchaseCount + ".signature", signatureBase64);
                returnData.put("item" + purchaseCount + ".productId", productId);

                setOwnership(productId, true);
                ++purchaseCount;
            }

            returnData.put("result", "success");
            call.done(returnData);
        }


        /**
         * call may be null, as when consumePendingPurchases uses it; the consume result is then
         * discarded.
         */
        public void consumeProductFromCall(String purchaseToken, JSCall call) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if( call != null ) {
                        IAB.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                                    call.done("result", "success");
                                }
                                else {
                                    call.done("result", "failure");
                                }
                            }
                        });
                    }
                }
            };

            // The request goes through the client of the static wrapper instance.
            GoogleIAB.iab.billingClient.consumeAsync(consumeParams, listener);
        }

        /**
         * After this the instance has no client; GoogleIAB.onDestroy discards the instance right
         * after.
         */
        public void onDestroy() {
            this.billingClient.endConnection();
            this.billingClient = null;
        }

        /**
         * Used for "removeads" purchases: success is reported only after an OK acknowledgement;
         * otherwise the failure passes no token, so the stored token stays in preferences.
         */
        public void acknowledgePurchase(final Purchase purchase, final JSCall call) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        IAB.this.reportSuccessfulPurchase(billingResult, purchase, call, IAB.this.activity);
                    } else {
                        iab.reportPurchaseFailure(billingResult, IAB.this.activity, call, billingResult.getDebugMessage(), null);
                    }
                }
            });
        }
    };
}
