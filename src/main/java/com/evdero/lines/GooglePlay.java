package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Declaration only: filled by its own issue.
public class GooglePlay {
    public static void initialize(JSCall c, Activity activity) {}
    public static void onStart() {}
    public static void onStop() {}
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
