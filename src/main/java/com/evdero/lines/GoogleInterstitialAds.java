/*
 * Manages interstitial ads keyed by ad unit id in a static map locked on itself. interstitialInit
 * creates one Interstitial per id, which checks for Play services and then, on the UI thread, sets
 * the unit id, registers itself as listener, starts the first load and reports init. The JSCall
 * from init is kept and receives every later listener event: loaded, closed, leaving the app and
 * load failures. interstitialShow answers its own call, showing a loaded ad or starting a reload
 * and answering false, and interstitialRelease detaches the listener and forgets the id.
 */
package com.evdero.lines;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

public class GoogleInterstitialAds {
    /**
     * Each static entry point synchronizes on this map before reading or changing it.
     */
    private final static HashMap<String, Interstitial> interstitials = new HashMap<String, Interstitial>();

    /**
     * A missing "adunitid" is keyed as an empty string; for an id that already exists only an
     * error is logged, and the new call gets no done.
     */
    public static void interstitialInit(JSCall call, Activity activity) {
        String id = call.getString("adunitid", "");

        synchronized (interstitials) {
            Interstitial ad = interstitials.get(id);
            if (ad == null) {
                ad = new Interstitial(call, id, activity);
                interstitials.put(id, ad);
            } else {
                Log.e("Wrapper", "Already initialized interstitial with id: " + id);
            }
        }
    }

    /**
     * An unknown id is answered at once with an "error" event and result false.
     */
    public static void interstitialShow(JSCall call) {
        String id = call.getString("adunitid", "");
        synchronized (interstitials) {
            Interstitial ad = interstitials.get(id);
            if( ad != null) {
                ad.show(call);
            }else {
                Log.e("Wrapper", "Unknown interstitial. id: " + id);
                call.done("event", "error", "message", "Unknown interstitial. id: " + id, "result", false);
            }
        }
    }

    /**
     * An unknown id is ignored without an answer; a known one is detached and removed from the
     * map.
     */
    public static void interstitialRelease(JSCall call) {
        String id = call.getString("adunitid", "");
        synchronized (interstitials) {
            Interstitial ad = interstitials.get(id);
            if( ad != null ) {
                ad.release();
                interstitials.remove(id);
            }
        }
    }

    /**
     * Maps each AdRequest error code to an event name plus text; any other code gives the "error"
     * event with the number in the message.
     */
    static void reportLoadFailure(JSCall cachedJSCall, int errorCode) {
        switch( errorCode ) {
            case AdRequest.ERROR_CODE_NO_FILL:
                cachedJSCall.done("event", "nofill", "result", false, "message", "The ad request was successful, but no ad was returned due to lack of ad inventory");
                break;
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                cachedJSCall.done("event", "internalerror", "result", false, "message", "Something happened internally; for instance, an invalid response was received from the ad server");
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                cachedJSCall.done("event", "networkerror", "result", false, "message", "The ad request was unsuccessful due to network connectivity");
                break;
            case AdRequest.ERROR_CODE_APP_ID_MISSING:
                cachedJSCall.done("event", "appidmissing", "result", false, "message", "The ad request was not made due to a missing app ID");
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                cachedJSCall.done("event", "invalidrequest", "result", false, "message", "The ad request was invalid; for instance, the ad unit ID was incorrect");
                break;
            case AdRequest.ERROR_CODE_MEDIATION_NO_FILL:
                cachedJSCall.done("event", "mediationnofill", "result", false, "message", "The mediation adapter did not fill the ad request");
                break;
            default:
                cachedJSCall.done("event", "error", "result", false, "message", "ad failed to load with no specific error. Errorcode: " + errorCode);
                break;
        }
    }

    /**
     * Acts as its own AdListener, so ad callbacks land here and are sent to the JSCall kept from
     * init.
     */
    public static class Interstitial extends AdListener {

        private final Activity activity;
        private final JSCall cachedJSCall;
        private final InterstitialAd ad;

        /**
         * Locks the ad while loading. Out-of-memory and illegal-state errors are logged frame by
         * frame and swallowed, so the caller gets no failure event for them.
         */
        void loadAd(){
            synchronized( this.ad ) {
                AdRequest adRequest = new AdRequest.Builder().build();
                try {
                    this.ad.loadAd(adRequest);
                } catch (OutOfMemoryError e) {
                    Log.e("Wrapper", "Not enough memory to load ad: " + e.toString() + "\nStack Trace:");
                    for( StackTraceElement s : e.getStackTrace() ) {
                        Log.e("Wrapper", "\n> " + s.toString());
                    }
                } catch (IllegalStateException e) {
                    Log.e("Wrapper", "Illegal state when loading ad: " + e.toString() + "\nStack Trace:");
                    for( StackTraceElement s : e.getStackTrace() ) {
                        Log.e("Wrapper", "\n> " + s.toString());
                    }
                }
            }
        }

        /**
         * Without Play services an error is reported at once and the ad is never given a unit id
         * or listener.
         */
        public Interstitial( final JSCall cachedJSCall, final String id, Activity activity ) {
            this.cachedJSCall = cachedJSCall;
            this.activity = activity;
            this.ad = new InterstitialAd(activity);
            final Interstitial self = this;

            int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (isGooglePlayServicesAvailable != ConnectionResult.SUCCESS) {
                synchronized (cachedJSCall) {
                    cachedJSCall.done("event", "error", "result", false, "message", "this device does not have google play services avaliable");
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (self.ad) {
                            self.ad.setAdUnitId( id );
                            self.ad.setAdListener(self);
                            loadAd();

                            // Success is reported once loading has started, not finished;
                            // "adloaded" arrives later on the same call.
                            synchronized (cachedJSCall) {
                                self.cachedJSCall.done("event", "interstitialinit", "result", true, "message", "Ad init success. Loading Ad first ad");
                            }
                        }
                    }
                });
            }

        }

        /**
         * Answers the call passed here, not the init call; when the ad is not ready it starts a
         * load unless one is already running, and answers false.
         */
        public void show( final JSCall call ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (Interstitial.this.ad) {
                        if (ad.isLoaded()) {
                            ad.show();
                            call.done("event", "interstitialShow", "result", true);
                        } else {
                            if (! Interstitial.this.ad.isLoading()) {
                                loadAd();
                            }
                            call.done("event", "interstitialShow", "result", false);
                        }
                    }
                }
            });
        }

        /**
         * Only detaches the listener, on the UI thread; the map entry is removed by
         * interstitialRelease.
         */
        public void release() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (Interstitial.this.ad) {
                        Interstitial.this.ad.setAdListener(null);
                    }
                }
            });
        }

        @Override
        public void onAdClosed() {
            // Locking the kept call serializes done calls coming from different listener
            // callbacks.
            synchronized ( cachedJSCall ) {
                cachedJSCall.done("event", "adclosed");
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            int errorCode = error.getCode();
            synchronized ( cachedJSCall ) {
                reportLoadFailure(cachedJSCall, errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            synchronized ( cachedJSCall ) {
                cachedJSCall.done("event", "adleavingapplication");
            }
        }

        /**
         * No event is sent when the ad opens.
         */
        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLoaded() {
            synchronized ( cachedJSCall ) {
                cachedJSCall.done("event", "adloaded", "result", true);
            }
        }
    }
}
