// Stand-in for FacebookException of the Facebook SDK (com.facebook.android:facebook-core); the real SDK isn't served here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
