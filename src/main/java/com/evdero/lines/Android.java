package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Declaration only: filled by its own issue.
public class Android {
    public static void shareLink(JSCall c, Activity activity) {}
    public static void openURL(JSCall c, Activity activity) {}
    public static void getCountry(JSCall c, Activity activity) {}
    public static void listenForEvent(JSCall c) {}
    public static void fireEvent(String name, HashMap<String, Object> params) {}
}
