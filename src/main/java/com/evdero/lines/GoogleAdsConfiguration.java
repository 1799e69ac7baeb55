/*
 * Sets up Google Mobile Ads, reads the advertising id, and keeps interstitials under script ids.
 * configure initializes MobileAds with the app id. interstitialInit creates an Interstitial, which
 * checks for Play services and then loads on the UI thread. interstitialShow shows a stored one,
 * and interstitialRelease drops it from the map. Each Interstitial answers its creating JSCall
 * with every later ad event, so one call receives "adloaded", "adclosed", leave and error answers.
 */
package com.evdero.lines;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

public class GoogleAdsConfiguration
{
   /**
    * True on API 9 and up; when false, interstitialInit answers with an error event and creates
    * nothing.
    */
   private static boolean enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

   /**
    * Entries stay until interstitialRelease; a repeated init with the same id keeps the old entry
    * and only logs.
    */
   private static HashMap<String, Interstitial> interstitials = new HashMap<String, Interstitial>();

   public static void configure(final JSCall jsCall, final Activity activity)
   {
      String appId = jsCall.getString("appid", "");

      if (appId.isEmpty())
      {
         // An empty app id skips initialization entirely and answers false.
         jsCall.done("result", false);
      }
      else
      {
         MobileAds.initialize(activity, appId);
         jsCall.done("result", true);
      }
   }

   public static void getIDFA(final JSCall jsCall, final Activity activity)
   {     
      String adId = "";

      try
      {  
         // This call does blocking work; any exception it throws, including for missing Play
         // services, is caught below and leaves the result empty.
         AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
         
         if (adInfo != null)
         {
            adId = adInfo.getId();
         }
      }
      catch (Exception e)
      {
         Log.e("Wrapper", "Could not get Google Play Identifier for Advertisement: " + e.toString());
      }

      // getId may return null, which is sent as an empty string.
      jsCall.done("result", adId == null ? "" : adId);
   }

   public static void interstitialInit(final JSCall jsCall, final Activity activity)
   {
      if (!enabled)
      {
         jsCall.done("event", "error", "message", "GoogleAds cebook not avaliable since SDK version is less than 9");
      }
      else
      {
         String id = jsCall.getString("id", "");
            
         String adUnitId = jsCall.getString("adunitid", "");
                     
         Interstitial interstitial = interstitials.get(id);

         if (interstitial == null)
         {
            // The entry is stored whatever the constructor reported, including the
            // missing-Play-services error.
            interstitial = new Interstitial(jsCall, adUnitId, activity);                          
            interstitials.put(id, interstitial);
         }
         else
         {
            Log.e("Wrapper", "Already initialized interstitial with id: " + id);
         }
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
         // Removing the entry frees the id for a new interstitialInit; the ad object gets no
         // further call here.
         interstitials.remove(id);
      }
   }

   public static class Interstitial extends AdListener
   {
      private final JSCall jsCall;
      private final InterstitialAd ad;
      private final Activity activity;

      public Interstitial(final JSCall jsCall_, final String adUnitId, Activity activity_) 
      {
        jsCall = jsCall_;
        
        activity = activity_;
                 
        // The InterstitialAd is built on the calling thread, while its unit id, listener and load
        // are set on the UI thread below.
        ad = new InterstitialAd(activity);

        // check if play services is available:
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS)
        {
           // This error is answered synchronously, before interstitialInit has stored the entry.
           jsCall.done("event", "error", "message", "this device does not have google play services avaliable");
        }
        else
        {
           final Interstitial interstitial = this;
           
           activity.runOnUiThread(new Runnable()
           {           
              public void run()
              {                            
                 ad.setAdUnitId(adUnitId);
                 // The listener is attached before loadAd so the load result reaches it.
                 ad.setAdListener(interstitial);

                 AdRequest adRequest = new AdRequest.Builder().build();

           // Begin loading your interstitial.
                 ad.loadAd(adRequest);                 
              }
           });
        }
     
        
     }

     public void show()
     {   
        activity.runOnUiThread(new Runnable()
        {
           public void run()
           {
              // Posted to the UI thread; the ad SDK's own loaded state decides whether anything
              // appears.
              ad.show();
           }
        });  

     }

     /**
 * Called when an ad is closed.
 */
   @Override
   public void onAdClosed()
   {
        // Sent when the user dismisses the shown ad.
        jsCall.done("event","adclosed");
   }

/**
 * Called when an ad request failed.
 */

  @Override
  public void onAdFailedToLoad(int errorCode)
  {
    // The raw SDK code is appended as text, e.g. code 3 gives "ad failed to load. Errorcode: 3".
    jsCall.done("event", "error", "message", "ad failed to load. Errorcode: " + errorCode);
  }
/**
 * Called when an ad leaves the app (for example, to go to the browser).
 */

@Override
  public void onAdLeftApplication()
  { 
    // Sent when the ad sends the user out of the app; the event string is passed exactly as
    // written.
    jsCall.done("event", "adleavingapplicationd");
  }

/**
 * Called when an ad is opened.
 */

  @Override
  public void onAdOpened()
  { 
  }
/**
* Called when an ad is loaded.
 */
  
  @Override
  public void onAdLoaded()
  {
    // Tells script the ad can now be shown.
    jsCall.done("event", "adloaded");
  }  
}
}
