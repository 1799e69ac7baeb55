/*
 * Registers one Amazon ads app key for the app and keeps interstitial ads in a static map keyed by
 * the caller's id. Init creates an ad and starts loading it, show displays it, and release drops
 * it from the map. Each Interstitial listens to its own ad and reports load, failure and dismissal
 * as events through the JSCall it was created with.
 */
package com.evdero.lines;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

import java.util.HashMap;

public class AmazonAds
{
   /**
    * Empty means no key is registered yet; once a non-empty key is stored, every later init must
    * pass that same key.
    */
   private static String appKey = "";
   /**
    * Shared by all calls; an id stays mapped until interstitialRelease removes it.
    */
   private static HashMap<String, Interstitial> interstitials = new HashMap<String, Interstitial>();

   public static void interstitialInit(final JSCall jsCall, final Activity activity)
   {
      // Test mode follows the debuggable flag, so debug builds get test ads and release builds do
      // not.
      AdRegistration.enableTesting((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

      String appKey = jsCall.getString("appkey", "");
      
      // Only one app key may be registered for the whole app.
      if ("".equals(AmazonAds.appKey)) 
      {    
         AdRegistration.setAppKey(appKey);
         AmazonAds.appKey = appKey;
      }
      else if (AmazonAds.appKey == null ? appKey != null : !AmazonAds.appKey.equals(appKey))
      {
         // The mismatch is reported only as an error event, and no interstitial is created or
         // looked up.
         jsCall.done("event","error","message","You can only use one unique amazon ads appkey for the entire app.");
         return;
      }
      String id = jsCall.getString("id", "");

      Interstitial interstitial = interstitials.get(id);

      if (interstitial == null)
      {
         interstitial = new Interstitial(jsCall, activity);
         interstitials.put(id, interstitial);
      }
      else
      {
         // A repeated id keeps the first ad and its JSCall, so events still go to the first
         // caller.
         Log.e("Wrapper", "Already initialized interstitial with id: " + id);
      }
   }

   public static void interstitialShow(final JSCall jsCall)
   {
      String id = jsCall.getString("id", "");

      Interstitial interstitial = interstitials.get(id);
      if (interstitial != null)
      {          
         interstitial.show();
      }
      else
      {
         Log.e("Wrapper", "Unknown interstitial. id: " + id);
      }
   }

   public static void interstitialRelease(final JSCall jsCall)
   {
      String id = jsCall.getString("id", "");

      Interstitial interstitial = interstitials.get(id);
      if (interstitial != null)
      {          
         // Only the map entry is dropped; a later show with this id logs it as unknown.
         interstitials.remove(id);
      }
   }

   public static class Interstitial extends DefaultAdListener
   {
      private final JSCall jsCall;
      private final InterstitialAd ad;
      private final Activity activity;

      public Interstitial(final JSCall jsCall_, Activity activity_)
      {
         jsCall = jsCall_;
         activity = activity_;

         ad = new InterstitialAd(activity);
         // The listener is attached before loadAd so the load callbacks below reach this object.
         ad.setListener(this);       
         // Load an ad with geo location targeting enabled.
         AdTargetingOptions adOptions = new AdTargetingOptions();
         adOptions.enableGeoLocation(true);
         ad.loadAd(adOptions);
      }

      public void show()
      {
         ad.showAd();
      }

      @Override
      public void onAdLoaded(Ad ad,AdProperties adProperties)
      {
         jsCall.done("event", "adloaded");
      }

      @Override
      public void onAdFailedToLoad(Ad ad,AdError error)
      {
         jsCall.done("event", "error", "message", "ad failed to load. message: " + error.getMessage());
      }

      @Override
      public void onAdDismissed(Ad ad)
      {
         jsCall.done("event","adclosed");
      }
   }
}
