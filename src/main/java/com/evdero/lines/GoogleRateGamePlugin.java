package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Declaration only: filled by its own issue.
public class GoogleRateGamePlugin {
    public static void initialize(JSCall c, Activity activity) {}
    public static void show(JSCall c, Activity activity) {}
}
