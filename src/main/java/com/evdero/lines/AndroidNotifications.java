package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Declaration only: filled by its own issue.
public class AndroidNotifications {
    public static final String NotificationCode = "NotificationCode";
    public static void requestPermissions(JSCall c, Activity activity) {}
    public static void scheduleLocalNotification(JSCall c, Context context) {}
    public static void cancelAllLocalNotifications(JSCall c, Context context) {}
}
