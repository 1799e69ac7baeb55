package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Declaration only: filled by its own issue.
public class Preferences {
    public static void getString(JSCall c, Activity activity) {}
    public static void setString(JSCall c, Activity activity) {}
    public static void getFloat(JSCall c, Activity activity) {}
    public static void setFloat(JSCall c, Activity activity) {}
    public static void getInt(JSCall c, Activity activity) {}
    public static void setInt(JSCall c, Activity activity) {}
    public static void getBool(JSCall c, Activity activity) {}
    public static void setBool(JSCall c, Activity activity) {}
    public static void remove(JSCall c, Activity activity) {}
}
