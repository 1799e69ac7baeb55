// Stand-in for Ad of Facebook Audience Network (com.facebook.android:audience-network-sdk); the real SDK isn't served here.
package com.facebook.ads;

public interface Ad {}
