/*
 * Wraps the Facebook SDK for script: app start-up, login through a shared CallbackManager, token
 * lookup, web share, an installed-app check, and interstitial ads kept under script-chosen ids.
 * Login results reach the registered callback only if the hosting activity forwards its
 * onActivityResult here. Each Interstitial keeps the JSCall that created it and answers it again
 * for every ad event. All ad SDK calls are posted to the UI thread.
 */
package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;

public class Facebook {
    /**
     * An id stays taken until interstitialRelease removes it; init with a taken id is only logged,
     * and that new call is never answered.
     */
    private final static HashMap<String, Interstitial> interstitials = new HashMap<String, Interstitial>();
    /**
     * Created once when the class loads and shared by every login.
     */
    private final static CallbackManager callbackManager = CallbackManager.Factory.create();

    public static void init(Application application) {
        // activateApp comes after sdkInitialize so the SDK is set up before the activation event
        // is logged.
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the activity's onActivityResult, or the login callback below never
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void interstitialInit(JSCall c, Activity activity) {
        String id = c.getString("id", "");
        Interstitial interstitial = interstitials.get(id);
        if (interstitial == null) {
            interstitials.put(id, new Interstitial(c, c.getString("placementid", ""), activity));
        } else {
            Log.e("Wrapper", "Already initialized interstitial with id: " + id);
        }
    }

    public static void interstitialShow(JSCall c) {
        String id = c.getString("id", "");
        Interstitial interstitial = interstitials.get(id);
        if (interstitial != null) {
            interstitial.show();
        } else {
            Log.e("Wrapper", "Unknown interstitial. id: " + id);
        }
    }

    public static void interstitialRelease(JSCall c) {
        Interstitial interstitial = interstitials.remove(c.getString("id", ""));
        if (interstitial != null) {
            interstitial.release();
        }
    }

    public static void login(final JSCall c, Activity activity) {
        // The callback is registered before login starts, so the result cannot arrive with no
        // handler.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                c.done("result", "success", "token", token.getToken(), "userid", token.getUserId());
            }

            @Override
            public void onCancel() {
                c.done("result", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                c.done("result", "error", "message", error.getMessage());
            }
        });
        // Comma-separated permission list: "email,public_profile" becomes two entries, and spaces
        // around commas are kept as part of the names.
        String permissions = c.getString("permissions", "public_profile");
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions.split(",")));
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public static void getAuthToken(JSCall c) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // An empty string means no user is currently logged in.
        c.done("result", token == null ? "" : token.getToken());
    }

    public static void shareLink(JSCall c, Activity activity) {
        String url = c.getString("url", "");
        if (url.isEmpty()) {
            c.done("result", false);
        } else {
            // Opens the web sharer in a browser with the url query-encoded, so a space becomes
            // %20. True means only that the view intent was started.
            Uri share = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url));
            activity.startActivity(new Intent(Intent.ACTION_VIEW, share));
            c.done("result", true);
        }
    }

    public static void facebookAppAvailable(JSCall c, Activity activity) {
        try {
            // getPackageInfo throws NameNotFoundException when the named package isn't installed,
            // which becomes false.
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            c.done("result", true);
        } catch (PackageManager.NameNotFoundException e) {
            c.done("result", false);
        }
    }

    /**
     * Owns one ad for one script id and reports its load, close and error events on the creating
     * call.
     */
    public static class Interstitial implements InterstitialAdListener {
        private final JSCall call;
        private final Activity activity;
        private final InterstitialAd ad;

        public Interstitial(JSCall call, String placementId, Activity activity) {
            this.call = call;
            this.activity = activity;
            // Loading starts right in the constructor; onAdLoaded later tells script that show can
            // display something.
            this.ad = new InterstitialAd(activity, placementId);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is set before loadAd so that an early load event is not missed.
                    ad.setAdListener(Interstitial.this);
                    ad.loadAd();
                }
            });
        }

        public void show() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.show();
                }
            });
        }

        public void release() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Frees the ad's resources; the map entry has already been removed by
                    // interstitialRelease, so this instance is not reached again.
                    ad.destroy();
                }
            });
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The same call receives "adloaded", "adclosed" and "error" answers over the ad's
            // life.
            call.done("event", "adloaded");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            call.done("event", "adclosed");
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // The error answer carries the SDK's message text under "message".
            call.done("event", "error", "message", error.getErrorMessage());
        }
    }
}
