/*
 * Manages Google publisher interstitial ads in a static map keyed by the caller's id, with the
 * same init, show and release flow as the other ad wrappers. Each Interstitial first checks that
 * Play services is available, then on the UI thread sets its ad unit and listener and loads a
 * request. The request carries an extras bundle built from the installer package, partner values
 * read from two content providers and the versions of two packages. Ad callbacks are forwarded as
 * events through the JSCall given at init.
 */
package com.evdero.lines;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Iterator;

public class WildtangentAds {
    /**
     * Computed once when the class loads; when false, every init call answers with an error.
     */
    private static boolean enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    private static HashMap<String, Interstitial> interstitials = new HashMap<String, Interstitial>();

    public static void interstitialInit(final JSCall jsCall, final Activity activity)
    {
        if (!enabled)
        {
            jsCall.done("event", "error", "message", "Facebook not avaliable since SDK version is less than 15");
        }
        else
        {
            String id = jsCall.getString("id", "");

            String adUnitId = jsCall.getString("adunitid", "");

            Interstitial interstitial = interstitials.get(id);

            if (interstitial == null)
            {
                interstitial = new Interstitial(jsCall, adUnitId, activity);
                // A repeated id keeps the first ad and its JSCall; the new call's ad unit is
                // ignored.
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
        String id = jsCall.getString("id", "-");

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
            // Only the map entry is dropped; the ad itself is not told anything.
            interstitials.remove(id);
        }
    }

    public static class Interstitial extends AdListener {
        private final JSCall jsCall;
        private final PublisherInterstitialAd ad;
        private final Activity activity;

        public Interstitial(final JSCall jsCall_, final String adUnitId, Activity activity_) {
            jsCall = jsCall_;

            activity = activity_;

            // The ad object is created before the availability check, so it exists even when
            // loading is skipped below.
            ad = new PublisherInterstitialAd(activity);

            // check if play services is available:
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
                jsCall.done("event", "error", "message", "this device does not have google play services avaliable");
            } else {
                final Interstitial interstitial = this;

                // Ad setup and loading are posted to the UI thread, or run at once if the caller
                // is already on it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ad.setAdUnitId(adUnitId);
                        ad.setAdListener(interstitial);

                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addNetworkExtras(buildNetworkExtras(activity)).build();

                        // Begin loading your interstitial.
                        ad.loadAd(adRequest);
                    }
                });
            }


        }

        public void show() {
            // Showing is posted to the UI thread as well, like the loading above.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ad.show();
                }
            });

        }

        /**
         * Called when an ad is closed.
         */
        @Override
        public void onAdClosed() {
            jsCall.done("event", "adclosed");
        }

        /**
         * Called when an ad request failed.
         */

        @Override
        public void onAdFailedToLoad(int errorCode) {
            jsCall.done("event", "error", "message", "ad failed to load. Errorcode: " + errorCode);
        }

        /**
         * Called when an ad leaves the app (for example, to go to the browser).
         */

        @Override
        public void onAdLeftApplication() {
            // The event name is sent exactly as spelled here, and JavaScript listeners must match
            // it.
            jsCall.done("event", "adleavingapplicationd");
        }

        /**
         * Called when an ad is opened.
         */

        @Override
        public void onAdOpened() {
        }

        /**
         * Called when an ad is loaded.
         */

        @Override
        public void onAdLoaded() {
            jsCall.done("event", "adloaded");
        }


        /**
         * Builds the extras bundle; any value that cannot be found is sent as "na".
         */
        private AdMobExtras buildNetworkExtras(Context context)
        {
            String packageName = context.getPackageName();

            String isrc = context.getPackageManager().getInstallerPackageName(packageName);

            // An unknown or empty installer becomes "na", which feeds the wti flag below.
            if (isrc == null || isrc.isEmpty()) isrc = "na";

            String dp = getPartner("com.wildtangent.android.provider.propertyprovider", context);
            String ap = getPartner("com.ampsvc.providers.propertyprovider", context);

            Bundle bundle = new Bundle();

            bundle.putString("agsv", getPackageVersion("com.wildtangent.android", context));
            bundle.putString("ampv", getPackageVersion("com.ampsvc.android", context));
            bundle.putString("ap", ap);
            bundle.putString("dp", dp);
            bundle.putString("isrc", isrc);
            bundle.putString("pkg", packageName);
            // "true" only when the installer is unknown and at least one partner value was found:
            // isrc "na", dp "x", ap "na" gives "true", while any known installer gives "false".
            bundle.putString("wti", isrc.equals("na") && (!dp.equals("na") || !ap.equals("na"))? "true":"false");

            return new AdMobExtras(bundle);
        }

        private String getPartner(String authority, Context context)
        {
            try
            {
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/dp"), new String[]{"dp"}, null, null, null);
                if (cursor != null)
                {
                    try
                    {
                        if (cursor.moveToFirst())
                        {
                            String partner = cursor.getString(cursor.getColumnIndex("dp"));
                            if (partner != null) return partner;
                        }
                    }
                    finally
                    {
                        // Closes the cursor even when the value is returned from inside the try.
                        cursor.close();
                    }
                }
            }
            catch(Exception e)
            {
                return "na";
            }

            return "na";
        }

        /**
         * Scans every installed package for an exact name match and returns its versionCode as a
         * decimal string, or "na" if it is not found or the lookup throws.
         */
        private String getPackageVersion(String packageName, Context context)
        {
            try
            {
                Iterator<PackageInfo> iterator = context.getPackageManager().getInstalledPackages(0).iterator();

                while (iterator.hasNext())
                {
                    PackageInfo p = iterator.next();
                    if (p.packageName.equals(packageName))
                    {
                        return Integer.toString(p.versionCode);
                    }
                }
            }
            catch(Exception e)
            {
                return "na";
            }

            return "na";
        }
    }
}
