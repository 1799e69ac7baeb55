/*
 * Hosts a web game in a WebView and bridges it to native plugin classes. onCreate starts a
 * NanoHTTPD server on the first free port from 19842 that serves files from the APK assets, then
 * browserReady loads index.html from that server with locale and device flags in the query string.
 * The page sends strings through the "androidwrapper" bridge; gotMessage turns "json1:" payloads
 * into a map and processJavascriptMessage routes them by "_method", while each JSCall's callback
 * sends results back through Host.callResult. The web view is made visible and the preload images
 * are removed only after both a "showgame" call and a polled size change. Lifecycle and
 * activity-result calls are forwarded to the plugins and the browser.
 */
package com.evdero.lines;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	public static final String TAG = "Wrapper";
	/**
	 * Key in the activity's private preferences. An absent key reads as true, which isFirstInstall
	 * treats as the first run; it stores false after answering once.
	 */
	public static final String NOT_FIRST_RUN = "notFirstRun";
	private BaseBrowser browser;
	private WebServer server;
	/**
	 * Starting port only. onCreate raises it until a port is free, and the same value is put into
	 * the page URL, so the server and the URL always agree.
	 */
	private int portNumber = 19842;

	/**
	 * Stays -1 until browserReady records the view size that the polling timer compares against.
	 */
	private int initialWebWidth = -1;
	private int initialWebHeight = -1;
	/**
	 * showBrowser reveals the page only when both this flag and showGameHappened are true,
	 * whichever is set second.
	 */
	private boolean resizeHappened = false;
	private boolean showGameHappened = false;

	// Check if we're on an Android Device running on a Chromebook or ARC runtime.
	private static final String ARC_DEVICE_PATTERN = ".+_cheets|cheets_.+";
	/**
	 * The pattern matches a device name that ends in "_cheets" or starts with "cheets_". The
	 * result is sent to the page as the isChromeOSDevice query parameter.
	 */
	public static boolean isChromeOSDevice()
	{
		return (Build.DEVICE != null) && ( Build.DEVICE.matches(ARC_DEVICE_PATTERN) );
	}

	/**
	 * Probes the port by binding a ServerSocket and closing it at once. Any IOException from the
	 * bind, such as the port already being in use, gives false.
	 */
	private boolean isLocalPortFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		View rootView = findViewById(R.id.frame);

		rootView.setFitsSystemWindows(true);

		// Initiate FB framework
		Facebook.init(getApplication());

		// Web server for serving resources from assets folder
		while (!isLocalPortFree(portNumber))
			portNumber++;
		// For example, if 19842 is busy and 19843 is free, the loop stops at 19843 and the server
		// binds there. The application context is passed, not the activity.
		server = new WebServer(this.getApplicationContext(), portNumber);
		// A start failure is only printed, so the page load below still goes ahead.
		try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The handler is created on the main thread, so the polling runnable runs there. This must
        // happen before browserReady, which posts the runnable.
        timerHandler = new Handler();
		// Polls the web view size every 100 ms. At the first size that differs from the recorded
		// one it sets resizeHappened and calls showBrowser, and it does not post itself again. The
		// repost reads the timerHandler field each time, and onPause clears that field.
		timerRunnable = new Runnable() {
        @Override
	        public void run() {
	        	int currentWidth = browser.getView().getWidth();
	        	int currentHeight = browser.getView().getHeight();
	            Log.i(TAG, "Checking or browser resize...");
	            if (initialWebWidth != currentWidth || initialWebHeight != currentHeight) {
	            	Log.i(TAG, "Browser resized! -> (" + currentWidth + ", " + currentHeight + ")");
	            	resizeHappened = true;
	            	showBrowser(); 
	            }
	            else {
	            	Log.i(TAG, "Browser not resized!");
					timerHandler.postDelayed(this, 100);
	            }
	        }
	    };

	    browserReady();
	}

	public void browserReady() {

		FrameLayout rootView = (FrameLayout) findViewById(R.id.frame);

		browser = new WebViewBrowser(this);
		Log.i(TAG, "Using native browser (API: " + Build.VERSION.SDK_INT + ")");

		// Remember the initial browser size so the timer can detect when it changes
		initialWebWidth = Math.min(browser.getView().getWidth(), 201);
		initialWebHeight = Math.min(browser.getView().getHeight(), 201);

        Log.i(TAG, "Initial browser size: (" + initialWebWidth + ", " + initialWebHeight + ")");

        if (timerHandler != null && timerRunnable != null) {
			// A delay of 0 runs the first size check on the next pass of the main loop.
			timerHandler.postDelayed(timerRunnable, 0);
		}

		// Load page
		String locale = getString(R.string.jsLocale);
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// Defaults to an empty string. Nothing in this class writes "browserType", so the page
		// receives whatever another part of the app has stored.
		String browserType = preferences.getString("browserType", "");

		// The page URL carries the port chosen in onCreate, the localized jsLocale string, the
		// stored browser type, a fixed store name and the ChromeOS flag.
		String url = "http://localhost:" + portNumber + "/index.html?locale=" + locale + "&browserType=" + browserType + "&androidStore=google&isChromeOSDevice=" + isChromeOSDevice();
		browser.loadUrl(url);
		Log.i(TAG, "URL: " + url);
		Log.i(TAG, "Architecture: " + System.getProperty("os.arch"));
		Log.i(TAG, "Browser: " + browser.getClass().getCanonicalName());
		// Logs the signing certificate fingerprint. It is computed on every launch, for the log
		// only.
		Log.i(TAG, "SHA1: " + getCertificateSHA1Fingerprint());
	}


	/**
	 * The page calls methods by name through a case-sensitive match against "_method", so
	 * mixed-case names such as "android.firstInstall" must be sent exactly as written here. Each
	 * handler gets the JSCall and answers through it. An unknown name is only logged, so the page
	 * gets no reply.
	 */
	public void processJavascriptMessage(final JSCall c)
	{
		// If we send a log message, we're debugging, send it to our output directly
		if (c.method.compareTo("log") == 0) 
		{
			Log.i(TAG, "   -> " + c.getString("message", ""));
		}
		else
		{
			Log.v(TAG, " => Javascript:" + c.method + " => " + c);

			switch (c.method)
			{
				// Only sets the ready flag. The page becomes visible once the resize poll has also
				// fired.
				case "showgame":
					showGame();
					break;
				case "android.dobackpress":
					doBackPress(c);
					break;
				case "android.switchbrowser":
					break;
				case "android.sharelink":
					Android.shareLink(c, this);
					break;
				case "android.openurl":
					Android.openURL(c, this);
					break;
				case "android.firstInstall":
					isFirstInstall(c);
					break;
				case "android.getcountry":
					Android.getCountry(c, this);
					break;
				case "android.listenforevent":
					Android.listenForEvent(c);
					break;
				case "sound.pauseall":
					Sound.pauseAll(c);
					break;
				case "sound.muteall":
					Sound.muteAll();
					break;
				case "sound.unmuteall":
					Sound.unmuteAll();
					break;
				case "sound.preload":
					Sound.preload(c, this);
					break;
				case "sound.play":
					Sound.play(c, this);
					break;
				case "sound.pause":
					Sound.pause(c);
					break;
				case "sound.stop":
					Sound.stop(c);
					break;
				case "sound.setvolume":
					Sound.setVolume(c);
					break;
				case "preferences.getstring":
					Preferences.getString(c, this);
					break;
				case "preferences.setstring":
					Preferences.setString(c, this);
					break;
				case "preferences.setfloat":
					Preferences.setFloat(c, this);
					break;
				case "preferences.getfloat":
					Preferences.getFloat(c, this);
					break;
				case "preferences.setint":
					Preferences.setInt(c, this);
					break;
				case "preferences.getint":
					Preferences.getInt(c, this);
					break;
				case "preferences.setbool":
					Preferences.setBool(c, this);
					break;
				case "preferences.getbool":
					Preferences.getBool(c, this);
					break;
				case "preferences.remove":
					Preferences.remove(c, this);
					break;
				case "androidnotifications.requestnotificationpermission":
					AndroidNotifications.requestPermissions(c, this);
					break;
				case "androidnotifications.schedulelocalnotification":
					AndroidNotifications.scheduleLocalNotification(c, this);
					break;
				case "androidnotifications.cancelalllocalnotifications":
					AndroidNotifications.cancelAllLocalNotifications(c, this);
					break;
				// Both ad kinds share one configuration handler.
				case "googlemobileadsinterstitial.configure":
				case "googlemobileadsreward.configure":
					GoogleAdsConfiguration.configure(c, this);
					break;
				case "googlemobileadsinterstitial.getidfa":
					GoogleAdsConfiguration.getIDFA(c, this);
					break;
				case "googleplay.initialize":
					GooglePlay.initialize(c, this);
					break;
				case "googleplaygames.submitscore":
					GooglePlayGameServices.submitScore(c);
					break;
				case "googleplaygames.showleaderboard":
					GooglePlayGameServices.showLeaderboard(c, this);
					break;
				case "googlemobileadsinterstitial.interstitialinit":
					GoogleInterstitialAds.interstitialInit(c, this);
					break;
				case "googlemobileadsinterstitial.interstitialshow":
					GoogleInterstitialAds.interstitialShow(c);
					break;
				case "googlemobileadsinterstitial.interstitialrelease":
					GoogleInterstitialAds.interstitialRelease(c);
					break;
				case "googlemobileadsreward.rewardinit":
					GoogleVideoRewardAds.rewardVideoInit(c, this);
					break;
				case "googlemobileadsreward.rewardshow":
					GoogleVideoRewardAds.rewardVideoShow(c, this);
					break;
				case "googleinappbilling.initialize":
					GoogleIAB.initialize(c, this);
					break;
				case "googleinappbilling.requestproductdata":
					GoogleIAB.requestProductData(c);
					break;
				case "googleinappbilling.buyproduct":
					GoogleIAB.buyProduct(c);
					break;
				case "googleinappbilling.restorepurchases":
					GoogleIAB.getPurchases(c);
					break;
				case "googleinappbilling.hasproduct":
					GoogleIAB.hasProduct(c);
					break;
				case "googleinappbilling.consumeproduct":
					GoogleIAB.consumeProduct(c);
					break;
				case "rate.canShowRate":
					GoogleRateGamePlugin.initialize(c, this);
				 	break;
			 	case "rate.showRate":
			 		GoogleRateGamePlugin.show(c, this);
					break;
				case "facebook.interstitialinit":
					Facebook.interstitialInit(c, this);
					break;
				case "facebook.interstitialshow":
					Facebook.interstitialShow(c);
					break;
				case "facebook.interstitialrelease":
					Facebook.interstitialRelease(c);
					break;
				case "facebook.login":
					Facebook.login(c, this);
					break;
				case "facebook.logout":
					Facebook.logout();
					break;
				case "facebook.getauthtoken":
					Facebook.getAuthToken(c);
					break;
				case "facebook.sharelink":
					Facebook.shareLink(c, this);
					break;
				case "facebook.facebookAppAvailable":
					Facebook.facebookAppAvailable(c, this);
					break;
				case "facebookevents.log":
					FacebookEvent.logCustomEvent(c, this);
					break;
				case "onesignal.initialize":
					FRVROneSignal.init(c, this);
					break;
				default:
					Log.w(TAG, "Unknown JS message method: " + c.method);
			}
		}
	}

	/**
	 * Answers true once per preference store and false afterwards. The false value is saved before
	 * the true result is returned, so a second call in the same session already sees false.
	 */
	private void isFirstInstall(JSCall c){
		SharedPreferences prefrences = getPreferences(MODE_PRIVATE);
		boolean firstRun = prefrences.getBoolean(NOT_FIRST_RUN, true);
		if(firstRun == false){
			c.done("result", false);
		}
		else{
			//this happens only for first install
			//has to change in order to return false
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(NOT_FIRST_RUN, false);
			// apply updates the in-memory preferences at once and writes them to disk in the
			// background.
			editor.apply();
			c.done("result", true);
		}
	}

	/**
	 * Set to null by showBrowser and by onPause. onResume builds a new one only while the resize
	 * has not been seen and timerRunnable still exists.
	 */
	private Handler timerHandler = null;

	private Runnable timerRunnable = null;

	/**
	 * May run on the WebView's bridge thread, because it is reached from postMessage. For that
	 * reason showBrowser moves the view work onto the UI thread.
	 */
	private void showGame() 
	{
		showGameHappened = true;

		showBrowser();
	}

	/**
	 * Called both by the resize poll and by the "showgame" message. Only the call that finds both
	 * flags set does the reveal; any earlier call only logs.
	 */
	private void showBrowser()
	{
		if (showGameHappened && resizeHappened)
		{// It's ok to show the browser once the game is ready and the browser has been resized

            // Clearing both fields makes onResume's restart check fail, so polling never starts
            // again after the reveal.
            timerHandler = null;
            timerRunnable = null;

			// Changing view visibility and the hierarchy has to happen on the UI thread, and this
			// method can be entered from the bridge thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					// Removing the two preload image views uncovers the web view. The findViewById
					// checks make a second reveal a harmless no-op.
					browser.getView().setVisibility(View.VISIBLE);

					FrameLayout rootView = (FrameLayout) findViewById(R.id.frame);

					// And now get rid of the pre-load image
					if (rootView != null) {
						if (rootView != null && findViewById(R.id.imageView) != null) {

							rootView.removeView(findViewById(R.id.imageView));
						}
					}

					// And now get rid of the pre-load image
					if (rootView != null) {
						if (rootView != null && findViewById(R.id.imageView2) != null) {

							rootView.removeView(findViewById(R.id.imageView2));
						}
					}
				}
			});
		}
		else {
			Log.w(TAG, "Show browser not happening - showGame: " + showGameHappened + ", resizeHappened: " + resizeHappened);
		}
	}

	/**
	 * Expects "type:payload", split at the first colon. For example,
	 * "json1:{"_method":"log","message":"hi"}" gives the type json1 and a JSON payload. A string
	 * with no colon is silently ignored.
	 */
	public void gotMessage(String messageData) {
		String messageType = "";
		int colon = messageData.indexOf(":");
		if (colon != -1) {
			messageType = messageData.substring(0, colon);
			String msgData = messageData.substring(colon+1);

			switch (messageType)
			{
				case "json1":
					final HashMap<String, Object> messageMap = new HashMap<String, Object>();
					JSONObject json = null;
					try {
						// If the payload is not valid JSON, the map stays empty and the call ends
						// in the "No method specified" log.
						json = new JSONObject(msgData);
					} catch (Exception ex) {
						// Not valid JSON
						Log.e(TAG, "Could not deserialize json:" + ex.toString());
					}
					if (json != null) {
						Iterator<String> keys = json.keys();
						while( keys.hasNext() ){
						    String key = keys.next();
						    try {
						    	// Only top-level keys are copied. Nested objects and arrays stay
						    	// as JSONObject or JSONArray values in the map.
						    	messageMap.put(key, json.get(key));
							} catch (JSONException e) {
								Log.e(TAG, "Could not deserialize json:" + e.toString());
							}
						}
					}

					// This is a message from Javascript
					Object method = messageMap.get("_method");
					if (method != null && method instanceof String) {
						// Handlers may call back from any thread, so the resulting script is
						// always posted to the UI thread before it is run.
						processJavascriptMessage(new JSCall((String)method, messageMap, new JSCall.Callback(){
							public void Callback(HashMap<String, Object> result) {
								// Callback into JS
								Object callback = messageMap.get("_callback");
								if (callback != null && callback instanceof String) {
									// If there was a "_callback" field, push all the result keys in a JS call as JSON
									JSONObject messagePack = new JSONObject();
									try {
										messagePack.put("_callback", callback);
									} catch (JSONException e) {
										Log.e(TAG, "Could not add _callback:" + callback + " to json result");
									}
									for (Map.Entry<String, Object> entry : result.entrySet()) {
										try {
											messagePack.put(entry.getKey(), entry.getValue());
										} catch (JSONException e) {
											Log.e(TAG, "Could not add " + entry.getKey() + ":" + entry.getValue() + " to json result");
										}
									}

									// Serialize
									final StringBuilder js = new StringBuilder(100).append("Host.callResult('json1:")
									.append(messagePack.toString().replace("\\", "\\\\").replace("'", "\\'"))
									.append("')");
		        					runOnUiThread(new Runnable() {
										public void run() {
											browser.executeJavascript(js.toString());
										}
			        				});
								}
							}
						}));
					} else {
						Log.e(TAG, "No method specified in call");	
					}
					break;
				default:
					Log.e(TAG, "Unknown message type received from javascript: " + messageType);
			}
		}		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * removeCallbacks runs before the handler is cleared, so no size check stays pending while
	 * paused. Audio is muted, ads are paused and the page gets an onPause event.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (timerHandler != null) {
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler = null;
		}
		Sound.muteAudio();

		if (browser != null) browser.onPause();
		MobileAds.getRewardedVideoAdInstance(this).pause(this);
		Android.fireEvent("onPause", null);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the system back action does not finish the activity. The page
		// decides, usually by replying with android.dobackpress.
		Android.fireEvent("onBackPressed", null);
	}

	private void closeApp() {
        // finish is posted to the UI thread because closeApp can be reached from bridge callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
	}

	/**
	 * "Exit" and any other or missing type close the app at once. "ShowModal" shows a dialog from
	 * the given strings. Confirm closes the app without answering the call, while the cancel
	 * button or dismissing the dialog answers with playerAction PlayerCancel.
	 */
	private void doBackPress(final JSCall c) {
		String type = c.getString("type", "");
		switch (type) {
			case "Exit":
				closeApp();
				break;
			case "ShowModal":
				final String titleTxt = c.getString("titleTxt", "");

				final String msgTxt =  c.getString("msgTxt", "");

				final String confirmTxt =  c.getString("confirmTxt", "");

				final String cancelTxt = c.getString("cancelTxt", "");


				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(titleTxt).setMessage(msgTxt);

				alert.setPositiveButton(confirmTxt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeApp();
					}
				});

				alert.setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// c done here returns back to javascript with result "PlayerCancel".
						c.done("playerAction", "PlayerCancel");
					}
				});
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

						// Android will generate the cancel.  In that case we will set as player cancel.
						c.done("playerAction", "PlayerCancel");
					}
				});

				alert.create().show();
				break;
			default:
				closeApp();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts polling only after onPause stopped it (handler null) and before the reveal
		// (runnable present). On first launch, onCreate's handler is still set, so nothing is
		// posted twice.
		if (!resizeHappened && timerRunnable != null && timerHandler == null) {
			timerHandler = new Handler();
			timerHandler.postDelayed(timerRunnable, 0);
		}
		Sound.unmuteAudio();

		if (browser != null) browser.onResume();
		MobileAds.getRewardedVideoAdInstance(this).resume(this);
		Android.fireEvent("onResume", null);

		// If a local notification code was pending, fire it
		Intent intent = getIntent();
		// The extra is removed after the event fires, so a later resume of the same intent does
		// not fire it again.
		String code = intent.getStringExtra(AndroidNotifications.NotificationCode);
		if (code != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("code", code);
			Android.fireEvent("localNotification", params);			
			intent.removeExtra(AndroidNotifications.NotificationCode);
		}
	}

	@Override
	public void onStart() {
	   super.onStart();
	   GooglePlay.onStart();
	}

	@Override
	public void onStop() {
	   super.onStop();
	   GooglePlay.onStop();
	}

	@Override
	public void onDestroy() {
	   super.onDestroy();
	   Sound.release();
	   GoogleIAB.onDestroy();
	   if (browser != null) browser.onDestroy();
	   MobileAds.getRewardedVideoAdInstance(this).destroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
   		// Each plugin gets every result and decides from the request code whether it is its own.
   		Facebook.onActivityResult(requestCode, resultCode, data);
		GooglePlay.onActivityResult(requestCode, resultCode, data);
	    GoogleIAB.onActivityResult(requestCode, resultCode, data);
		if (browser != null)
			browser.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replacing the stored intent lets the onResume that follows read the new notification
		// extra.
		setIntent(intent);
		if (browser != null) browser.onNewIntent(intent);
		// The local notification event is fired from onResume only.
	}

	// return the formatted SHA1 fingerprint of the certificate currently in use
    private String getCertificateSHA1Fingerprint() {
        // Takes the package's first signature, parses it as an X.509 certificate, takes the SHA-1
        // digest of its encoded form and formats that with byte2HexFormatted. Each checked
        // exception is only printed.
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the first signer certificate is used.
        byte[] certificateBytes = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(certificateBytes);

        CertificateFactory cf = null;

        try {
            cf = CertificateFactory.getInstance("X509");
        }
        catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate c = null;

        try {
            c = (X509Certificate) cf.generateCertificate(input);
        }
        catch (CertificateException e) {
            e.printStackTrace();
        }

        String hexString = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] fingerprint = md.digest(c.getEncoded());

            hexString = byte2HexFormatted(fingerprint);
        }
        catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

		return hexString;
    }

    /**
     * Turns bytes into uppercase hex pairs joined by colons. Integer.toHexString sign-extends
     * negative bytes, so -1 gives "ffffffff" and the last two characters "ff" are kept; 10 gives
     * "a", which is padded to "0a". So {10, -1} becomes "0A:FF", and an empty array gives "".
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);

        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();

            if (l == 1) {
                h = "0" + h;
            }

            if (l > 2) {
                h = h.substring(l - 2, l);
            }

            str.append(h.toUpperCase());

            if (i < (arr.length - 1)) {
                str.append(':');
            }
        }

        return str.toString();
    }

	/**
	 * BaseBrowser
	 */
	private abstract class BaseBrowser
	{
		/**
		 * The returned view is the one polled for size and made visible by showBrowser.
		 */
		public abstract View getView();
		public abstract void loadUrl(final String url);
		public abstract void executeJavascript(final String script);
		public abstract void onPause();
		public abstract void onResume();
		public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
		public abstract void onNewIntent(Intent intent);
		public abstract void onDestroy();
	}

	/**
	 * WebViewBrowser
	 */

	private class WebViewBrowser extends BaseBrowser
	{
		/**
		 * The WebView comes from the layout. This field shadows the activity's own browser field
		 * inside this class.
		 */
		private WebView browser;

		public WebViewBrowser(MainActivity _mainActivity)
		{
			// Use Webview
			browser = (WebView)_mainActivity.findViewById(R.id.fullscreen_content_web);
			browser.setWebViewClient(new FRVRWebViewClient());
			// The page reaches the bridge as androidwrapper.postMessage(string). Only methods
			// marked @JavascriptInterface are exposed.
			browser.addJavascriptInterface(new JavaScriptInterface(_mainActivity), "androidwrapper");
			// Page console output goes to logcat under TAG. Returning true marks the message as
			// handled.
			browser.setWebChromeClient(new WebChromeClient() {
			  public boolean onConsoleMessage(ConsoleMessage cmsg)
			  {
			    Log.i(TAG, "   -> " + cmsg.message() + " -- From line "
			                         + cmsg.lineNumber() + " of "
			                         + cmsg.sourceId() );
		    	return true;
			  }
			});
			// Remote debugging is turned on only when the app is built debuggable, and only on API
			// 19 and above where the call exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    		WebView.setWebContentsDebuggingEnabled((_mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    		WebSettings settings = browser.getSettings();
        	// The game needs JavaScript, and DOM storage and the database let the page keep its
        	// own local storage.
        	settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
    	    settings.setDatabaseEnabled(true);
		}

		public View getView()
		{
			return browser;
		}

		/**
		 * Posted to the UI thread because browserReady does not assume which thread it is on, and
		 * WebView calls belong on the UI thread.
		 */
		public void loadUrl(final String url) 
		{
        	runOnUiThread(new Runnable() {
				@Override
		        public void run() {
		            browser.loadUrl(url);
		        }
    		});
	    }

	    /**
	     * Not posted here, so callers must already be on the UI thread, as gotMessage's callback
	     * is.
	     */
	    public void executeJavascript(final String script)
	    {
    		browser.loadUrl("javascript:" + script);
	    }

	    /**
	     * The WebView needs no lifecycle forwarding here, so these are empty.
	     */
	    public void onPause() {}
	    public void onResume() {}
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	    public void onNewIntent(Intent intent) {}
		public void onDestroy() {}

		/**
		 * JavaScriptInterface
	 	 */
	    private class JavaScriptInterface {
	        public final MainActivity owner;

	        /** Instantiate the interface and set the owner for callback. */
	        public JavaScriptInterface(MainActivity _owner) {
	            owner = _owner;
	        }

	        @JavascriptInterface
    		public void postMessage(String message) {
        		owner.gotMessage(message);
    		}
		}
	}

	private class FRVRWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			{
				Log.i(MainActivity.TAG, "Unacceptable SSL Error Intercepted:: " + error.toString());
				handler.cancel();
				Log.i(MainActivity.TAG, "SSL ISSUED BY CNAME: " + error.getCertificate().getIssuedBy().getCName());
				Log.i(MainActivity.TAG, "SSL ISSUED BY DNAME: " + error.getCertificate().getIssuedBy().getDName());
				Log.i(MainActivity.TAG, "SSL ISSUED BY ONAME: " + error.getCertificate().getIssuedBy().getOName());
				Log.i(MainActivity.TAG, "SSL ISSUED BY UNAME: " + error.getCertificate().getIssuedBy().getUName());
				Log.i(MainActivity.TAG, "SSL ISSUED TO CNAME: " + error.getCertificate().getIssuedTo().getCName());
				Log.i(MainActivity.TAG, "SSL ISSUED TO DNAME: " + error.getCertificate().getIssuedTo().getDName());
				Log.i(MainActivity.TAG, "SSL ISSUED TO ONAME: " + error.getCertificate().getIssuedTo().getOName());
				Log.i(MainActivity.TAG, "SSL ISSUED TO UNAME: " + error.getCertificate().getIssuedTo().getUName());
				Log.i(MainActivity.TAG, "SSL Primary Error: " + error.getPrimaryError());
				Log.i(MainActivity.TAG, "SSL URL: " + error.getUrl());
				Log.i(MainActivity.TAG, "SSL CERT: " + error.getCertificate().toString());
			}
		}
	}

	/**
	 * Serves files from the APK assets by stripping the leading slash from the request path, with
	 * a MIME type chosen by file extension.
	 */
	private class WebServer extends NanoHTTPD {
		public Context context = null;
		private HashMap<String, String> mimeTypes = new HashMap<String, String>();

		public WebServer(Context context, int port) {
			super(port);
			this.context = context;

			// Keys include the leading dot, matching the extension taken in serve.
			mimeTypes.put(".html", "text/html");
			mimeTypes.put(".htm", "text/html");
			mimeTypes.put(".svg", "image/svg+xml");
			mimeTypes.put(".js", "text/javascript");
			mimeTypes.put(".png", "image/png");
			mimeTypes.put(".gif", "image/gif");
			mimeTypes.put(".jpg", "image/jpg");
			mimeTypes.put(".jpeg", "image/jpeg");
			mimeTypes.put(".mp3", "audio/mpeg3");
		}

		@Override
		public Response serve(IHTTPSession session) {
			String uri = session.getUri();

			// A directory request gets its index file: "/" maps to "index.html" and "/sub/" to
			// "sub/index.html".
			if (uri.endsWith("/")) {
				uri = uri + "index.html";
			}
			String fileName = uri.substring(1);
			// Extract last file name extension
			int dotIndex = fileName.lastIndexOf(".");
			String extension = "";
			// For example, "js/game.min.js" gives ".js" and text/javascript. A name with no dot
			// gives "" and falls back to text/text, and so does an uppercase extension, since
			// lookup is case-sensitive.
			if (dotIndex != -1) {
				extension = fileName.substring(dotIndex);
			}

			String mimeType = mimeTypes.get(extension);
			if (mimeType == null) mimeType = "text/text";

			Log.d("MainActivity", "Request " + fileName + " (extension: " + extension + "), mimetype:" + mimeType);

			byte[] assetBytes = new byte[0];
			try {
				// The whole asset is read into memory in 16 KB chunks, then sent with its exact
				// length.
				InputStream assetInputStream = this.context.getAssets().open(fileName);
				final int BUFFER_SIZE = 16384;
    		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
        		byte[] buf = new byte[BUFFER_SIZE];
        		while (true) {
	        	    int size = assetInputStream.read(buf, 0, BUFFER_SIZE);
    	    	    if (size == -1)
        	    	    break;
	            	bos.write(buf, 0, size);
	        	}
        		bos.flush();
        		assetInputStream.close();
			    assetBytes = bos.toByteArray();
			}
			catch(FileNotFoundException e) {
				// A missing asset gives 404 with an empty body.
				return newFixedLengthResponse(Response.Status.NOT_FOUND, mimeType, new ByteArrayInputStream(assetBytes), 0);
			}
			catch(IOException e) {
				// Other read errors are printed and fall through to a 200 response. assetBytes is
				// still empty then, because it is only set after a full read.
				e.printStackTrace();
			}
			return newFixedLengthResponse(Response.Status.OK, mimeType, new ByteArrayInputStream(assetBytes), assetBytes.length);
		}
	}
}
