/*
 * Bridges JSCall requests to the Amazon in-app purchasing service through a single lazily created
 * IAP instance; each static entry point does nothing until initialize has run. Product-data and
 * purchase requests store their JSCall in a map under the service's request id, and the listener
 * takes it back out when the matching response arrives. Ownership is saved in SharedPreferences
 * under "userId_sku" keys: receipts set or clear it, consumeProduct clears it and hasProduct reads
 * it. The user is only known after a purchase or purchase-updates response, so hasProduct and
 * consumeProduct just log until then.
 */
package com.evdero.lines;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonIAP
{
   /**
    * Created once; later initialize calls are ignored, and their JSCall is never answered.
    */
   private static IAP iap = null;

   public static void initialize(final JSCall jsCall, final Activity activity)
   {
      if (iap == null)
      {
         iap = new IAP( jsCall, activity);
      }
   }

   /**
    * Asks for purchase updates again, so receipts changed while the app was paused update stored
    * ownership.
    */
   public static void onResume()
   {
      if (iap != null)
      {                  
         iap.onResume();          
      }
   }

   /**
    * Like the wrappers around it, this silently drops the call and never answers the JSCall if
    * initialize has not run.
    */
   public static void getProductData(final JSCall jsCall)
   {
      if (iap != null)
      {                     
         iap.getProductData(jsCall);
      }
   }

   public static void buyProduct(final JSCall jsCall)
   {
      if (iap != null)
      {                
         iap.buyProduct(jsCall);
      }
   }

   public static void hasProduct(final JSCall jsCall)
   {
      if (iap != null)
      {                
         iap.hasProduct(jsCall);
      }
   }

   public static void consumeProduct(final JSCall jsCall)
   {
      if (iap != null)
      {                
         iap.consumeProduct(jsCall);      
      }
   }

  
   private static class IAP
   {
      private final boolean reset = false;
      /**
       * Maps request id strings to the JSCall waiting for that response; every read and write is
       * done while holding its own lock.
       */
      private HashMap<String, JSCall> requests = new HashMap<String, JSCall>();
      /**
       * Null until a purchase or purchase-updates response supplies it; its id prefixes every
       * ownership key.
       */
      private UserData user = null;
      private SharedPreferences preferences = null;
      private Activity activity;

      public IAP(final JSCall jsCall, final Activity activity_)
      {
         activity = activity_;
         
         // Preferences file named after the app package, private mode, so ownership flags persist
         // across launches.
         preferences = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
         
         
         PurchasingService.registerListener(activity.getApplicationContext(), new PurchasingListener() 
         {
            // User data responses are ignored; the user is taken from purchase and
            // purchase-updates responses instead.
            @Override public void onUserDataResponse(UserDataResponse response) {}

            @Override
            public void onProductDataResponse(final ProductDataResponse response)
            {
               JSCall jsCall;

               // Lookup and removal happen under one lock so each response answers its JSCall at
               // most once; responses with an unknown id are dropped.
               synchronized (requests)
               {
                  RequestId requestId = response.getRequestId();
                  jsCall = requests.get(requestId.toString());
                  requests.remove(requestId.toString());
               }

               if (jsCall != null)
               {
                  switch (response.getRequestStatus())
                  {
                     case SUCCESSFUL:
                     {
                        // Unavailable SKUs are only logged and do not appear in the result.
                        for (String sku : response.getUnavailableSkus())
                        {
                           Log.e("Wrapper", "Amazon Unavailable SKU:" + sku);
                        }        
                            
                        // Products are flattened into numbered keys: two products give count 2
                        // plus item0.sku, item0.price, item1.sku and so on, numbered in map
                        // iteration order rather than request order.
                        HashMap<String, Object> result = new HashMap<String, Object>();

                        Map<String, Product> products = response.getProductData();
                        result.put("count", products.size());

                        Integer i = 0;
                        for (String key : products.keySet())
                        {
                           Product product = products.get(key);
                           result.put("item" + i + ".description", product.getDescription());
                           result.put("item" + i + ".price", product.getPrice());                                              
                           result.put("item" + i + ".productType", product.getProductType());
                           result.put("item" + i + ".sku", product.getSku());
                           result.put("item" + i + ".smallIconUrl", product.getSmallIconUrl());
                           result.put("item" + i + ".title", product.getTitle());                           
                           
                           i++;
                        }
                        result.put("result", "success");
                        jsCall.done(result);
                        break;
                     }
                     
                     case FAILED:
                     {
                        jsCall.done("result", "failed");
                        break;
                     }

                     // The waiting JSCall gets no answer for this status.
                     case NOT_SUPPORTED:
                     {
                        break;
                     }
                  }
               }
            }

            @Override
            public void onPurchaseResponse(PurchaseResponse response)
            {
               JSCall jsCall;

               synchronized (requests)
               {
                  RequestId requestId = response.getRequestId();
                  jsCall = requests.get(requestId.toString());
                  requests.remove(requestId.toString());
               }

               if (jsCall != null)
               {
                  // Stored before the receipt is handled, because handleReceipt builds the key
                  // from this user's id.
                  user = response.getUserData();

                  switch (response.getRequestStatus())
                  {
                     case SUCCESSFUL:
                     {
                        Receipt receipt = response.getReceipt();

                        // Ownership is recorded first, so hasProduct already reports true once the
                        // purchase is marked fulfilled and success is returned.
                        handleReceipt(receipt); 
                        
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

                        jsCall.done("result", "success");

                        return;
                     }

                     case INVALID_SKU:
                     {
                        jsCall.done("result", "invalidsku", "message", response.toString());
                        return;
                     }

                     case ALREADY_PURCHASED:
                     {
                        jsCall.done("result", "alreadypurchased", "message", response.toString());
                        return;
                     }


                     case NOT_SUPPORTED:
                     {
                        jsCall.done("result", "notsupported", "message", response.toString()); 
                        return;
                     }
                  }
                  // Any status without its own case above ends here and is reported as failed.
                  jsCall.done("result", "failed", "message", response.toString()); 
               }
            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
            {
               // True only when no user was known before this response, so the "enabled" answer is
               // sent on the first such response, not for later pages or resumes.
               boolean initialized = false;

               if (user == null) initialized = true;

               user = response.getUserData();

               switch (response.getRequestStatus())
               {
                  case SUCCESSFUL:
                  {
                     for (Receipt receipt : response.getReceipts())
                     {
                        handleReceipt(receipt);
                     }

                     // Passing false continues from the last fetched position; the next page comes
                     // back through this same method.
                     if (response.hasMore()) PurchasingService.getPurchaseUpdates(false);
                     break;
                  }        

                  default:
                  {
                     Log.e("Wrapper", "AmazonIAP: Could not update purchase history: " + response.toString()); 
                     break;
                  }
               }

               // This jsCall is the one passed to the constructor, not a stored request, and it is
               // answered even when the update itself failed.
               if (initialized) jsCall.done("result", "enabled");
            }

            // Keys combine user and SKU, e.g. user "u1" and SKU "gem" give "u1_gem"; a canceled
            // receipt stores false, any other stores true.
            private void handleReceipt(Receipt receipt)
            {  
               // A canceled receipt revokes ownership of the SKU.
               if (receipt.isCanceled())
               {
                  setOwnership(user.getUserId() + "_" + receipt.getSku(), false);
               }
               else
               {
                  setOwnership(user.getUserId() + "_" + receipt.getSku(), true);
               }                
            }
         });

         Log.d("Wrapper", "AmazonIAP: IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);

         // This first request supplies the user, and its response answers the initializing JSCall
         // with "enabled".
         PurchasingService.getPurchaseUpdates(false);
      }

      public void onResume()
      {
         PurchasingService.getPurchaseUpdates(false);
      }

      /**
       * Reads keys sku0 to sku99 and skips any that are absent, so gaps are allowed: passing sku0
       * and sku5 requests those two.
       */
      public void getProductData(final JSCall jsCall)
      {                    
         Set<String> skus = new HashSet<String>();
         for (int i = 0; i != 100; i++)
         {  
            String  sku = jsCall.getString("sku" + i, "-missing-");
            
            if (sku != null && ! "-missing-".equalsIgnoreCase(sku))
            {
               skus.add(sku);
            }
         }

         // The JSCall is filed under this request id so the listener can match the response to it.
         RequestId requestID = PurchasingService.getProductData(skus);

         synchronized (requests)
         {
            requests.put(requestID.toString(), jsCall);
         }
      }

      public void buyProduct(final JSCall jsCall)
      {
         // A missing sku argument is sent as an empty string.
         RequestId requestID = PurchasingService.purchase(jsCall.getString("sku", ""));

         synchronized (requests)
         {
            requests.put(requestID.toString(), jsCall);
         }
      }

      public void hasProduct(final JSCall jsCall)
      {  
         if (user == null)
         {
            Log.e("Wrapper", "AmazonIAP: Can't call hasProduct before AmazonIAP has been initialized.");            
         }
         else
         {        
            String sku = jsCall.getString("sku","");
            HashMap<String, Object> result = new HashMap<String, Object>();
            // Answers false for any SKU never recorded for this user.
            result.put("result", preferences.getBoolean(user.getUserId() + "_" + sku, false));

            jsCall.done(result);
         }
      }

      public void consumeProduct(final JSCall jsCall)
      {        
         if (user == null)
         {
            Log.e("Wrapper", "AmazonIAP: Can't call consumeProduct before AmazonIAP has been initialized.");            
         }
         else
         {        
            String sku = jsCall.getString("sku","");

            // Only the local flag is cleared; the purchasing service is not called.
            setOwnership(user.getUserId() + "_" + sku, false);

            jsCall.done();
         }
      }

      /**
       * The parameter is the full "userId_sku" key, not a bare SKU.
       */
      private void setOwnership(String sku, boolean owns)
      {
         preferences.edit().putBoolean(sku, owns).apply();
      }
   }
}
