// Stand-in for LoginManager of Facebook Login (com.facebook.android:facebook-login); the real SDK isn't served here.
// Login succeeds with a fresh random token for the install's user id, kept in the app's preferences.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return instance; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences("com.facebook.login", Context.MODE_PRIVATE);
        String userId = prefs.getString("userid", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userid", userId).apply();
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId);
        // No login screen opens and the permissions are ignored, unlike the real SDK; the callback
        // captured here gets the result on the main thread.
        FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
