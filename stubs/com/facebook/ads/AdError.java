// Stand-in for AdError of Facebook Audience Network (com.facebook.android:audience-network-sdk); the real SDK isn't served here.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }
    public String getErrorMessage() { return message; }
}
