package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Declaration only: filled by its own issue.
public class Facebook {
    public static void init(Application application) {}
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public static void interstitialInit(JSCall c, Activity activity) {}
    public static void interstitialShow(JSCall c) {}
    public static void interstitialRelease(JSCall c) {}
    public static void login(JSCall c, Activity activity) {}
    public static void logout() {}
    public static void getAuthToken(JSCall c) {}
    public static void shareLink(JSCall c, Activity activity) {}
    public static void facebookAppAvailable(JSCall c, Activity activity) {}
}
