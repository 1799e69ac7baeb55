// Stand-in for LoginResult of Facebook Login (com.facebook.android:facebook-login); the real SDK isn't served here.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) { this.accessToken = accessToken; }
    public AccessToken getAccessToken() { return accessToken; }
}
